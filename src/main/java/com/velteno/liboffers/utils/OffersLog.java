package com.velteno.liboffers.utils;

import android.util.Log;

/** The library's log. publicAPI records each call the host makes on the public API. */
public final class OffersLog {

    private OffersLog() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /** Logs only when enabled: the switch that keeps a chatty class or call quiet. */
    public static void d(String tag, String message, boolean enabled) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /** As above; withThread adds the calling thread, for calls that must run on a given thread. */
    public static void d(String tag, String message, boolean enabled, boolean withThread) {
        d(tag, withThread ? message + " [thread " + Thread.currentThread().getName() + "]" : message, enabled);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void publicAPI(String tag, String message) {
        Log.i(tag, "[API] " + message);
    }
}
