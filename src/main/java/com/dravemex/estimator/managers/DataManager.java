/*
 * Runs each DbManager operation off the caller's thread by wrapping it in a Job on a two-thread
 * ThreadPool, and reports results to one DataListener. Each public method packs the caller's
 * action id and single argument into an anonymous Job. That Job's call() unpacks the argument and
 * invokes the matching DbManager method. This object is registered as the pool's callback, and
 * onJobDone forwards to the listener. DbManager's semaphore lets only one operation hold the
 * database at a time, so the two pool threads can run jobs together but their database work takes
 * turns.
 */
package com.dravemex.estimator.managers;

import android.content.Context;

import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.database.DbManager;
import com.dravemex.estimator.threadpool.IJobResultCallback;
import com.dravemex.estimator.threadpool.Job;
import com.dravemex.estimator.threadpool.ThreadPool;

public class DataManager implements IJobResultCallback {

    private DbManager mDbMan;
    private ThreadPool mThreadPool;
    private DataListener mListener;


    public interface DataListener {
        void onDataAction(int jobId, boolean success, Object result);
    }

    public DataManager(Context pAppContext) {
        this.mThreadPool = new ThreadPool(2);
        // The application context is used because the DbManager singleton keeps the context it was
        // first created with.
        this.mDbMan = DbManager.getInstance(pAppContext.getApplicationContext());
        this.mThreadPool.setCallback(this);
    }

    @Override
    public void onJobDone(int jobId, Object result) {
        // With no listener set, results are dropped. success only tells whether result is
        // non-null. createTask gives null on failure, but getTasks returns a list and the delete
        // and finish jobs return a Boolean, so for those the outcome must be read from result.
        if (mListener != null) {
            mListener.onDataAction(jobId, result != null, result);
        }
    }

    public void createTask(int pActionId, Task pTask) {
        Job job = new Job(pActionId, pTask) {
            @Override
            public Object call() throws Exception {
                return DataManager.this.mDbMan.createTask((Task) getParam());
            }
        };
        mThreadPool.addJob(job);
    }

    public void setDataListener(DataListener pListener) {
        this.mListener = pListener;
    }

    public void loadTasks(int pActionId, int pType) {
        Job job = new Job(pActionId, pType) {
            @Override
            public Object call() throws Exception {
                int _type = (Integer) getParam();
                return DataManager.this.mDbMan.getTasks(_type);
            }
        };
        mThreadPool.addJob(job);
    }

    public void deleteTask(int pActionId, Long pTaskLocalId) {
        Job job = new Job(pActionId, pTaskLocalId) {
            @Override
            public Object call() throws Exception {
                // The Long parameter is unboxed here, so a null id throws inside call().
                long _id = (Long) getParam();
                return DataManager.this.mDbMan.deleteTask(_id);
            }
        };
        mThreadPool.addJob(job);
    }

    public void markTaskAsFinished(int pActionId, Long pTaskLocalId) {
        Job job = new Job(pActionId, pTaskLocalId) {
            @Override
            public Object call() throws Exception {
                long _id = (Long) getParam();
                return DataManager.this.mDbMan.markTaskAsFinished(_id);
            }
        };
        mThreadPool.addJob(job);
    }
}
