/*
 * Models a named, coloured task of a given type that owns an Estimation, and turns that
 * estimation's deadline into readable countdown text. The deadline is the start date plus the
 * result, both in seconds, compared with the current time.
 */
package com.dravemex.estimator.data;

import com.dravemex.estimator.utils.Convertor;
import com.dravemex.estimator.utils.Utils;

import java.util.Date;

/**
 * Main entity for the task. Can be Project or Personal Task. Task carries its
 * {@link Task#mEstimation}.
 */
public class Task extends BaseObj {
    /**
     * Task is of Project type.
     */
    public static final int TYPE_PROJECT = 1;

    /**
     * Task is of Personal type.
     */
    public static final int TYPE_PERSONAL = 2;

    private String mName;
    private int mColor;
    private int mType;

    /**
     * Created in the constructor, so getEstimation is non-null unless setEstimation is given null.
     */
    private Estimation mEstimation;

    public Task() {
        mEstimation = new Estimation();
    }

    @Override
    public String toString(){
        return Convertor.toString(this);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Estimation getEstimation() {
        return mEstimation;
    }

    public void setEstimation(Estimation estimation) {
        mEstimation = estimation;
    }

    public String getDeadlineFormatted() {
        long deadlineDate = mEstimation.getStartDate() + mEstimation.getResult();
        long now = Utils.nowInSeconds();
        long diff = deadlineDate - now;
        String in = "IN ";
        StringBuilder strBuilder = new StringBuilder();

        int months = Utils.getMonths(diff);
        int days = Utils.getDays(diff);
        int hours = Utils.getHours(diff);
        int minutes = Utils.getMinutes(diff);
        int seconds;

        boolean monthsShown = months > 0;
        boolean daysShown = days > 0;
        boolean hoursShown = hours > 0;
        boolean minutesShown = minutes > 0;
        boolean secondsShown = false;

        // Shows at most two adjacent units: the largest positive one and the next one if it is
        // positive. Example: months 0, days 2, hours 3 and minutes 10 leave only days and hours
        // shown, so the text is "IN 2 days, 3 hours".
        if(monthsShown) {
            daysShown = days > 0;
            hoursShown = false;
            minutesShown = false;
            secondsShown = false;
        } else if(daysShown) {
            hoursShown = hours > 0;
            minutesShown = false;
            secondsShown = false;
        } else if(hoursShown) {
            minutesShown = minutes > 0;
            secondsShown = false;
        } else if(minutesShown) {
            minutesShown = minutes > 0;
            secondsShown = false;
        } else {
            // Seconds are shown only when months, days, hours and minutes are all zero or below.
            secondsShown = true;
        }

        if(monthsShown) {
            strBuilder.append(Integer.toString(months));
            // A comma is added only when the following unit will also be printed, so no separator
            // trails the text.
            strBuilder.append(months == 1 ? " month" : " months");

            if(daysShown) {
                strBuilder.append(", ");
            }
        }

        if(daysShown) {
            strBuilder.append(Integer.toString(days));
            strBuilder.append(days == 1 ? " day" : " days");

            if(hoursShown) {
                strBuilder.append(", ");
            }
        }

        if(hoursShown) {
            strBuilder.append(Integer.toString(hours));
            strBuilder.append(hours == 1 ? " hour" : " hours");

            if(minutesShown) {
                strBuilder.append(", ");
            }
        }

        if(minutesShown) {
            strBuilder.append(Integer.toString(minutes));
            strBuilder.append(minutes == 1 ? " minute" : " minutes");

            if(secondsShown) {
                strBuilder.append(", ");
            }
        }

        if(secondsShown) {
            seconds = Utils.getSeconds(diff);

            // date
            if(seconds <= 0) {
                strBuilder.append(Utils.formatDate(new Date(deadlineDate * 1000)));
                return strBuilder.toString();
            }

            strBuilder.append(Integer.toString(seconds));
            strBuilder.append(seconds == 1 ? " second" : " seconds");
        }

        return in + strBuilder.toString();
    }
}
