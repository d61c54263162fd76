/*
 * Converts amounts in metric units to seconds, splits a seconds total into months, days, hours,
 * minutes and seconds, formats that split and dates as text, and makes random or darkened colours.
 * A month counts as 30 days throughout, both in MONTH and in the divisions by 30 in getMonths,
 * getDays and printEstimation, so a month count built by getTimeRelativeToMetric splits back into
 * the same months. formatEstimation reads Estimation.getResult() as seconds and builds its text
 * from the get* splitters; the colour methods return packed ARGB ints from android.graphics.Color.
 */
package com.dravemex.estimator.utils;

import android.graphics.Color;

import com.dravemex.estimator.data.Estimation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Utils
{
    private static final int SECOND = 1;
    private static final int MINUTE = SECOND * 60;
    private static final int HOUR = MINUTE * 60;
    private static final int DAY = HOUR * 24;
    private static final int MONTH = DAY * 30;
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";



    /**
     * Returns value times the seconds in one unit, e.g. 3 with METRIC_HOURS gives 10800;
     * METRIC_WEEKS, METRIC_YEARS and any other code match no case and return 0.
     */
    public static long getTimeRelativeToMetric(int value, int metricType)
    {
        long seconds = 0;

        switch (metricType)
        {
            case Constants.METRIC_MINUTES:
                seconds = value * MINUTE;
                break;
            case Constants.METRIC_HOURS:
                seconds = value * HOUR;
                break;
            case Constants.METRIC_DAYS:
                seconds = value * DAY;
                break;
            case Constants.METRIC_MONTHS:
                seconds = value * MONTH;
                break;
        }

        return seconds;
    }

    /**
     * Logs through Cs.e; unlike getDays, DAYS here is the whole-day total, not the remainder after
     * months.
     */
    public static void printEstimation(long result)
    {
        Cs.e("result " + result);
        Cs.e("Months = " + TimeUnit.SECONDS.toDays(result) / 30);
        Cs.e("DAYS = " + TimeUnit.SECONDS.toDays(result));
        Cs.e("HOURS = " + TimeUnit.SECONDS.toHours(result) % 24);
        Cs.e("MINUTES = " + TimeUnit.SECONDS.toMinutes(result) % 60);
    }

    /**
     * Whole 30-day blocks: 5184000 seconds, which is 60 days, gives 2.
     */
    public static int getMonths(long estimation)
    {
        return (int)(TimeUnit.SECONDS.toDays(estimation) / 30);
    }

    /**
     * Days within the month: 90061 seconds gives 1, and 35 days give 5.
     */
    public static int getDays(long estimation)
    {
        return (int)TimeUnit.SECONDS.toDays(estimation) % 30;
    }

    /**
     * Hours left within a day: 90061 seconds is 25 whole hours, giving 1.
     */
    public static int getHours(long estimation)
    {
        return (int)TimeUnit.SECONDS.toHours(estimation) % 24;
    }

    public static int getMinutes(long estimation)
    {
        return (int)TimeUnit.SECONDS.toMinutes(estimation) % 60;
    }

    /**
     * Seconds past the last whole minute, e.g. 125 gives 5.
     */
    public static int getSeconds(long estimation)
    {
        return (int)(estimation % 60);
    }

    /**
     * A new formatter is built on each call, using the default locale and time zone.
     */
    public static String formatDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return sdf.format(date);
    }

    public static String nowAsString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(new Date());
    }

    /**
     * Epoch milliseconds divided by 1000, dropping the fraction, then cast to int.
     */
    public static int nowInSeconds()
    {
        return (int)(new Date().getTime() / 1000);
    }

    /**
     * Scales each channel by factor and keeps alpha: with factor .65 a red of 200 becomes 130. The
     * Math.max calls change the result only for a negative factor.
     */
    public static int darkerColor(int color, float factor)
    {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int)(r * factor), 0),
                Math.max((int)(g * factor), 0),
                Math.max((int)(b * factor), 0));
    }

    /**
     * Shows at most two adjacent units, the largest non-zero one plus the next one down if that is
     * non-zero; seconds are never shown, so a result under 60 seconds gives an empty string.
     */
    public static String formatEstimation(Estimation estimation)
    {
        StringBuilder strBuilder = new StringBuilder();

        boolean showMonths = false;
        boolean showDays = false;
        boolean showHours = false;
        boolean showMins = false;

        int months = Utils.getMonths(estimation.getResult());
        int days = Utils.getDays(estimation.getResult());
        int hours = Utils.getHours(estimation.getResult());
        int mins = Utils.getMinutes(estimation.getResult());

        if (months > 0)
            showMonths = true;

        if (days > 0)
            showDays = true;

        if (hours > 0)
            showHours = true;

        if (mins > 0)
            showMins = true;

        // Example: 90061 seconds gives 0 months, 1 day, 1 hour and 1 minute; the days branch keeps
        // hours and clears minutes, giving "1 day, 1 hour".
        if (showMonths) {
            showDays = days > 0;
            showHours = false;
            showMins = false;
        } else if (showDays) {
            showHours = hours > 0;
            showMins = false;
        } else if (showHours) {
            showMins = mins > 0;
        } else if (showMins) {
            showMins = mins > 0;
        }

        if (showMonths) {
            strBuilder.append(Integer.toString(months));
            if (months == 1)
                strBuilder.append(" month");
            else
                strBuilder.append(" months");

            // The separator is written only when the next unit will follow.
            if (showDays)
                strBuilder.append(", ");
        }

        if (showDays) {
            strBuilder.append(Integer.toString(days));
            if (days == 1)
                strBuilder.append(" day");
            else
                strBuilder.append(" days");

            if (showHours)
                strBuilder.append(", ");
        }

        if (showHours) {
            strBuilder.append(Integer.toString(hours));
            if (hours == 1)
                strBuilder.append(" hour");
            else
                strBuilder.append(" hours");

            if (showMins)
                strBuilder.append(", ");
        }

        if (showMins) {
            strBuilder.append(Integer.toString(mins));
            if (mins == 1)
                strBuilder.append(" minute");
            else
                strBuilder.append(" minutes");
        }

        return strBuilder.toString();
    }

    /**
     * Each channel is uniform from 0 to 255, with alpha full as Color.rgb sets it.
     */
    public static int randomColor2()
    {
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);

        return Color.rgb(red, green, blue);
    }

    /**
     * Each channel lies from minimumColorValue to 254, since nextInt excludes its bound: a ratio
     * of 0.5 gives 127 to 254. A ratio of 1 makes the bound 0, and nextInt(0) throws
     * IllegalArgumentException, so the ratio must stay below 1.
     */
    public static int randomColor(float minimumBrightnessRatio)
    {
        Random rndm = new Random();

        // Precalc.
        int minimumColorValue = (int) (255 * minimumBrightnessRatio);
        int variableColorValue = 255 - minimumColorValue;

        // Generate random colour above minimum brightness.
        int r = minimumColorValue + rndm.nextInt(variableColorValue);
        int g = minimumColorValue + rndm.nextInt(variableColorValue);
        int b = minimumColorValue + rndm.nextInt(variableColorValue);

        return Color.argb(255, r, g, b);
    }

    /**
     * When the channel average is under 128, a third of the shortfall is added to every channel:
     * 30, 60 and 90 average 60, the shortfall is 68, and adding 22 gives 52, 82 and 112.
     */
    public static int getRandomColor()
    {
        Random rndm = new Random();

        int minBrightness = 128;
        int brightnessFactor = 0;
        int r = rndm.nextInt(256);
        int g = rndm.nextInt(256);
        int b = rndm.nextInt(256);

        if ((r + g + b) / 3 < minBrightness) {
            brightnessFactor = (minBrightness - ((r + g + b) / 3)) / 3;
            r += brightnessFactor;
            g += brightnessFactor;
            b += brightnessFactor;
        }

        return Color.argb(255, r, g, b);
    }
}
