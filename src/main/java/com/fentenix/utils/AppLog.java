/*
 * Writes SDK messages to the Android log under one fixed tag; log and info both log at info level,
 * trace at verbose, and the tag/method forms prefix the message with "tag.method: ".
 */
package com.fentenix.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag "FenteNix".
 */
public class AppLog {

    private static final String TAG = "FenteNix";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String method, String msg) {
        Log.i(TAG, tag + "." + method + ": " + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void trace(String tag, String method, String msg) {
        Log.v(TAG, tag + "." + method + ": " + msg);
    }
}
