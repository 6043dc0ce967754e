/*
 * Static pass-throughs to android.util.Log, one per level, each forwarding its tag and message
 * unchanged.
 */
package com.zalvebex.log;

import android.util.Log;

/**
 * The SDK's logging, written to the Android log.
 */
public class FuseLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Verbose messages go to Log.v, the lowest of these four levels.
     */
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
