/*
 * Builds an AnalyticsPosterProxy subclass around a Context, which it stores but does not hand to
 * the superclass.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;

/**
 * Returns a new proxy on each call.
 */
public final class AnalyticsPosterProxy_
    extends AnalyticsPosterProxy
{

    /**
     * Read only by the Activity check in afterSetContentView_.
     */
    private Context context_;

    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
