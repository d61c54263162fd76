package com.dravemex.estimator.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each Job's call on one of its worker threads and hands the job's id and result to the
 * callback on the main thread. A job that throws gives a null result. Idle workers end after a
 * while, so an unused pool holds no threads.
 */
public class ThreadPool {

    private ThreadPoolExecutor mExecutor;
    private Handler mMainHandler;
    private IJobResultCallback mCallback;

    public ThreadPool(int threads) {
        mExecutor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCallback(IJobResultCallback callback) {
        mCallback = callback;
    }

    public void addJob(final Job job) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = job.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object jobResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onJobDone(job.getId(), jobResult);
                        }
                    }
                });
            }
        });
    }
}
