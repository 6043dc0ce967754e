/*
 * The constructor keeps the context, and init_ copies it into the context field inherited from
 * OfferActivationHandlerImpl. That field is therefore set by the time getInstance_ returns.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;

/**
 * Binds a new activation handler to the given context on each call.
 */
public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context context_;

    private OfferActivationHandlerImpl_(Context context) {
        context_ = context;
        // Must come after the assignment above, because init_ reads context_.
        init_();
    }

    private void init_() {
        context = context_;
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        // Handlers are not cached, so separate calls share only the context passed in.
        return new OfferActivationHandlerImpl_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
