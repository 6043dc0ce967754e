package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide cache bound to the application context, shared by the session and its download
 * controller.
 */
public final class Cache_
    extends Cache
{

    private static Cache_ instance_;
    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        context = context_;
    }

    public static Cache_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new Cache_(context.getApplicationContext());
        }
        return instance_;
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }
}
