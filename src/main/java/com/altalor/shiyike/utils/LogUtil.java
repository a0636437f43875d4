/*
 * Three static log calls, each a guarded pass-through.
 */
package com.altalor.shiyike.utils;

import android.util.Log;

import com.altalor.shiyike.BuildConfig;

/**
 * android.util.Log, written only while BuildConfig.DEBUG is true.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf hands Log the text null rather than a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (BuildConfig.DEBUG) {
            // The throwable's stack trace is written along with the message.
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
