package com.xd.ads.subpkg.common;

import android.util.Log;

/**
 * Logger of the ADs module. Debug lines are written only while debuggable is on (XDADs.setDebuggable
 * or adConfig "isDebug"); info, warning and error lines are always written.
 */
public class AdsLog {
    private static final String TAG = "XDADs";

    private static volatile boolean debuggable = false;

    public static void setDebuggable(boolean enable) {
        debuggable = enable;
    }

    public static boolean debuggable() {
        return debuggable;
    }

    public static void d(String msg) {
        if (debuggable) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
