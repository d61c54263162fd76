package com.dravemex.estimator.data;

/**
 * Result of {@link Estimator} analysis over {@link EstimationInput}.
 */
public class Estimation extends EstimationInput {

    /**
     * Date the estimation was started, in seconds. Its value is also used for deadline countdown
     * related to estimation progress.
     */
    public long mStartDate;
    /**
     * Estimated duration in seconds. Start date plus result gives the deadline in seconds.
     */
    public long mResult;

    /**
     * Null means not finished, and isFinished() depends on that alone. Callers set it in seconds.
     */
    private Long mFinishedDate;

    public Estimation() {
        super();
    }

    /**
     * Copies only the input fields. Result, start date and finished date keep their defaults of 0,
     * 0 and null.
     */
    public Estimation(EstimationInput e) {
        super();

        setDescription(e.getDescription());
        setLocalId(e.getLocalId());
        setRemoteId(e.getRemoteId());
        setMaxTimeMetric(e.getMaxTimeMetric());
        setMaxTime(e.getMaxTime());
        setLikelyTime(e.getLikelyTime());
        setLikelyTimeMetric(e.getLikelyTimeMetric());
        setOptimisticTime(e.getOptimisticTime());
        setOptimisticTimeMetric(e.getOptimisticTimeMetric());
        setIsDeleted(e.isDeleted());
    }

    /**
     * Represents estimated elapsed time in seconds.
     */
    public long getResult() {
        return mResult;
    }

    public void setResult(long result) {
        this.mResult = result;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    public void setFinishedDate(Long finishedDate) {
        mFinishedDate = finishedDate;
    }

    public Long getFinishedDate() {
        return mFinishedDate;
    }

    public boolean isFinished() {
        return mFinishedDate != null;
    }
}
