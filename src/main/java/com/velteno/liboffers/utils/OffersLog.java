package com.velteno.liboffers.utils;

import android.util.Log;

/** The library's log. publicAPI records each call the host makes on the public API. */
public final class OffersLog {

    private OffersLog() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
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
