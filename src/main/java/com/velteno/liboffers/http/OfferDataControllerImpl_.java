/*
 * Gives OfferDataControllerImpl a factory that takes a context. Each call builds a separate
 * controller, so the params, REST service and url set by initWithConfig belong to that one
 * controller.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;

/**
 * Returns a new controller on each call.
 */
public final class OfferDataControllerImpl_
    extends OfferDataControllerImpl
{

    private Context context_;

    /**
     * Private, so getInstance_ is the only way to get an instance.
     */
    private OfferDataControllerImpl_(Context context) {
        context_ = context;
    }

    public static OfferDataControllerImpl_ getInstance_(Context context) {
        return new OfferDataControllerImpl_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
