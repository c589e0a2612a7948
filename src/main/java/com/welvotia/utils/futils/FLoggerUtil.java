package com.welvotia.utils.futils;

import android.util.Log;

/** Log of the platform's functions (anti-addiction and the like). */
public class FLoggerUtil {
    private static final String TAG = "welvotia-func";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
