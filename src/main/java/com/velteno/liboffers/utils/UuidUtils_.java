/*
 * Creates a UuidUtils subclass whose inherited context field is set, in the constructor, from the
 * Context given.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Binds a new UuidUtils to the given context on each call.
 */
public final class UuidUtils_
    extends UuidUtils
{

    private Context context_;

    private UuidUtils_(Context context) {
        context_ = context;
        // init_ must run after context_ is assigned, because it copies context_ into the
        // superclass's context field.
        init_();
    }

    private void init_() {
        context = context_;
    }

    public static UuidUtils_ getInstance_(Context context) {
        return new UuidUtils_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
