/*
 * Callback that receives a finished job's id and its result object.
 */
package com.dravemex.estimator.threadpool;

public interface IJobResultCallback {
    void onJobDone(int pJobId, Object result);
}
