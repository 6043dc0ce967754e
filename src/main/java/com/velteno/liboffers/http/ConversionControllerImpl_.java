/*
 * Gives ConversionControllerImpl a factory that takes a context. No controller is cached, so each
 * caller's url field is its own and separate controllers never overwrite each other's base
 * address.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;

/**
 * Returns a new controller on each call.
 */
public final class ConversionControllerImpl_
    extends ConversionControllerImpl
{

    private Context context_;

    /**
     * Private, so instances come only from getInstance_.
     */
    private ConversionControllerImpl_(Context context) {
        context_ = context;
    }

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
