/*
 * Pairs a Task with a live progress percentage and a refresh interval. Both are computed from the
 * estimation's start date and result, in seconds, against the current time.
 */
package com.dravemex.estimator.data;

import com.dravemex.estimator.utils.Convertor;
import com.dravemex.estimator.utils.Utils;

public class HomeItem {
    private Task mTask;
    private int mProgress;

    public HomeItem(Task task) {
        mTask = task;
    }

    @Override
    public String toString() {
        return Convertor.toString(this);
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        long endDate = mTask.getEstimation().getStartDate() + mTask.getEstimation().getResult();
        long now = Utils.nowInSeconds();
        if(endDate > now) {
            long elapsed = endDate - now;
            // Gives the percentage of the estimated span already passed, since elapsed here is
            // really the time left. Example: start 1000, result 600 and now 1300 give an end of
            // 1600 with 300 left, so 100 - 300*100/600 = 50.
            mProgress = 100 - (int) ((elapsed * 100) / mTask.getEstimation().getResult());
        } else {
            mProgress = 100;
        }
        return mProgress;
    }

    public long getUpdateInterval() {
        long deadlineDate = mTask.getEstimation().getStartDate() + mTask.getEstimation().getResult();
        long now = Utils.nowInSeconds();
        long diff = deadlineDate - now;
        int months = Utils.getMonths(diff);
        int days = Utils.getDays(diff);
        int hours = Utils.getHours(diff);
        int minutes = Utils.getMinutes(diff);

        // Intervals are in milliseconds: one minute while months, days or hours are positive, five
        // seconds while more than one minute is left, otherwise one second.
        if(months > 0 || days > 0 || hours > 0) {
            return 60000;
        } else if(minutes > 1) {
            return 5000;
        } else {
            return 1000;
        }

    }

    public Task getTask() {
        return mTask;
    }

    public void setTask(Task task) {
        mTask = task;
    }
}
