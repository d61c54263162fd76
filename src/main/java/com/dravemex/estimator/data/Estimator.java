package com.dravemex.estimator.data;

import com.dravemex.estimator.utils.Utils;

/**
 * Main estimator class. Implements the PERT formula to estimate time required
 * for a {@link Task} and return result {@link Estimation}.
 */
public class Estimator {

    public static Estimation estimate(EstimationInput e) {
        Estimation estimation = new Estimation(e);

        long tOpt = Utils.getTimeRelativeToMetric(e.getOptimisticTime(), e.getOptimisticTimeMetric());
        long tLikely = Utils.getTimeRelativeToMetric(e.getLikelyTime(), e.getLikelyTimeMetric());
        long tMax = Utils.getTimeRelativeToMetric(e.getMaxTime(), e.getMaxTimeMetric());
        // PERT weighted mean, with integer division truncating. Example: 2h, 4h, 12h gives (7200 +
        // 4*14400 + 43200) / 6 = 18000 s, which is 5h.
        long estiTime = (tOpt + 4 * tLikely + tMax) / 6;

        estimation.setResult(estiTime);
        // The countdown starts now, at estimation time.
        estimation.setStartDate(Utils.nowInSeconds());

        return estimation;
    }
}
