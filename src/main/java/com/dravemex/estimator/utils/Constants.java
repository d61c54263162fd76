/*
 * Shared values: database and preferences file names, a preference key, a billing product id,
 * metric unit codes numbered one to six that Utils.getTimeRelativeToMetric switches on, and a
 * colour darkening factor.
 */
package com.dravemex.estimator.utils;

public class Constants
{
    public static final String DB_NAME = "esdb";
    public static final String PREFS_NAME = "prefs";
    public static final String KEY_FULL_VERSION = "key_full_version";
    public static final String BILLING_PRODUCT_ID = "com.dravemex.estimator.products.paid_version";

    // Metric Types
    public static final int METRIC_MINUTES = 1;
    public static final int METRIC_HOURS = 2;
    public static final int METRIC_DAYS = 3;
    public static final int METRIC_WEEKS = 4;
    public static final int METRIC_MONTHS = 5;
    public static final int METRIC_YEARS = 6;

    // Colors
    public static final float COLOR_DARK_FACTOR = .65f;
}
