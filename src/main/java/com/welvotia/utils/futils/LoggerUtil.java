/*
 * Debug logging under a fixed or caller-given tag; String.valueOf turns a null message into
 * "null".
 */
package com.welvotia.utils.futils;

import android.util.Log;

public class LoggerUtil {
    private static final String TAG = "welvotia";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
