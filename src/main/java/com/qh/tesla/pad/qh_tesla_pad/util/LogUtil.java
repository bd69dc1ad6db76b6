/*
 * Thin wrappers over android.util.Log, where every name funnels into debug, info or error, plus
 * reportCrash for throwables.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.util.Log;

/**
 * The app's logging, over android.util.Log. Calls without a tag log under "qh_tesla_pad".
 */
public class LogUtil {
    private static final String TAG = "qh_tesla_pad";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /** Logs a caught failure with its stack trace. */
    public static void reportCrash(String tag, Throwable throwable) {
        // The throwable's toString is the message line, and passing the throwable as the third
        // argument makes Log append its stack trace.
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
