/*
 * Abstract Callable that carries an int id and one optional parameter. Subclasses implement call()
 * and read the parameter through getParam; both getters are synchronized.
 */
package com.dravemex.estimator.threadpool;

import java.util.concurrent.Callable;

public abstract class Job implements Callable<Object> {

    private Object mParam;
    private int mId;

    public Job(int pId) {
        this.mId = pId;
    }

    public Job(int pId, Object pParam) {
        this.mId = pId;
        this.mParam = pParam;
    }

    public synchronized Object getParam() {
        return mParam;
    }

    public synchronized int getId() {
        return mId;
    }
}
