package com.dravemex.estimator.utils;

import android.os.Parcel;

/**
 * Writes and reads nullable values: a marker byte first, then the value when there is one.
 */
public class ParcelableUtils
{
    public static void write(Parcel dest, Long value)
    {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) {
            dest.writeLong(value);
        }
    }

    public static Long readLong(Parcel in)
    {
        return in.readByte() == 0 ? null : Long.valueOf(in.readLong());
    }
}
