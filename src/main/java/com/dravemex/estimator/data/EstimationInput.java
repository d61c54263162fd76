package com.dravemex.estimator.data;

import com.dravemex.estimator.utils.Convertor;

/**
 * Three-point input for the PERT estimate. Each time value pairs with its metric field, and
 * Utils.getTimeRelativeToMetric converts the pair into seconds. Nothing here checks that
 * optimistic <= likely <= max or that values are positive. Setters return this, typed as
 * EstimationInput, for chaining.
 */
public class EstimationInput extends BaseObj {

    /**
     * The shortest time the task will take to complete.
     */
    public int mOptimisticTime;

    /**
     * Represents the most likely amount of time that the expert estimates the
     * task will take.
     */
    public int mLikelyTime;

    /**
     * The maximum amount of time allocated for the task.
     */
    public int mMaxTime;

    /**
     * Time metrics for optimistic time.
     */
    public int mOptimisticTimeMetric;

    /**
     * Time metrics for LikelyTime.
     */
    public int mLikelyTimeMetric;

    /**
     * Time metrics for MaxTime.
     */
    public int mMaxTimeMetric;

    public int getOptimisticTime() {
        return mOptimisticTime;
    }

    public EstimationInput setOptimisticTime(int optimisticTime) {
        mOptimisticTime = optimisticTime;
        return this;
    }

    public int getLikelyTime() {
        return mLikelyTime;
    }

    public EstimationInput setLikelyTime(int likelyTime) {
        mLikelyTime = likelyTime;
        return this;
    }

    public int getMaxTime() {
        return mMaxTime;
    }

    public EstimationInput setMaxTime(int maxTime) {
        mMaxTime = maxTime;
        return this;
    }

    public int getOptimisticTimeMetric() {
        return mOptimisticTimeMetric;
    }

    public EstimationInput setOptimisticTimeMetric(int optimisticTimeMetric) {
        mOptimisticTimeMetric = optimisticTimeMetric;
        return this;
    }

    public int getLikelyTimeMetric() {
        return mLikelyTimeMetric;
    }

    public EstimationInput setLikelyTimeMetric(int likelyTimeMetric) {
        mLikelyTimeMetric = likelyTimeMetric;
        return this;
    }

    public int getMaxTimeMetric() {
        return mMaxTimeMetric;
    }

    public EstimationInput setMaxTimeMetric(int maxTimeMetric) {
        mMaxTimeMetric = maxTimeMetric;
        return this;
    }

    @Override
    public String toString() {
        // Delegates to Convertor, so the output format is defined there.
        return Convertor.toString(this);
    }
}
