// Stand-in for com.beiyun.library (not served): logging to Android's log under the tag "Logs".
package com.beiyun.library.util;

import android.util.Log;

public class Logs {
    private static final String TAG = "Logs";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** For Logs.e(text, bmobException); the second argument may be null. */
    public static void e(String msg, Object extra) {
        if (extra instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) extra);
        } else {
            Log.e(TAG, msg + " " + extra);
        }
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
