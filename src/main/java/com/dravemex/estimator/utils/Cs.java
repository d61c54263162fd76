/*
 * Lazily created singleton whose dev flag gates logging: e, d and w log at error, debug and
 * warning level only when isDev is true, tagging each message with the calling class, method and
 * line. The private constructor sets the flag to true, so with this code every message is logged.
 */
package com.dravemex.estimator.utils;

import android.util.Log;

public class Cs
{
    private static final String TAG = Cs.class.getSimpleName();
    private static Cs mInstance = null;

    /**
     * Read through isDev; true from construction onward unless other code resets it.
     */
    public boolean mIsDev = false;

    private Cs() {
        mIsDev = true;
    }

    public static Cs getInstance()
    {
        if (mInstance == null) {
            mInstance = new Cs();
        }

        return mInstance;
    }

    public static void e(String message)
    {
        if (mInstance == null) {
            getInstance();
        }

        if (!isDev()) {
            return;
        }

        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.e(element.getClassName() + "#" + element.getMethodName() + ":" + element.getLineNumber(), message);
    }

    public static void d(String message)
    {
        if (mInstance == null) {
            getInstance();
        }

        if (!isDev()) {
            return;
        }

        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.d(element.getClassName() + "#" + element.getMethodName() + ":" + element.getLineNumber(), message);
    }

    public static void w(String message)
    {
        if (mInstance == null) {
            getInstance();
        }

        if (!isDev()) {
            return;
        }

        StackTraceElement element = new Throwable().getStackTrace()[1];
        Log.w(element.getClassName() + "#" + element.getMethodName() + ":" + element.getLineNumber(), message);
    }

    /**
     * Creates the instance on first use, so mInstance is never null when read here.
     */
    public static boolean isDev()
    {
        if (mInstance == null) {
            getInstance();
        }

        return mInstance.mIsDev;
    }

    public static final String Andrei = "ALICE";
    public static final String Liviu = "BORIS";

    // DEBUG
    public static final String LOGS_FILE_NAME = "i2ct_error_file.txt";
}
