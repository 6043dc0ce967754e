/*
 * Fetches the platform ActivityManager through the application context's ACTIVITY_SERVICE lookup
 * and returns it as the Initializer result.
 */
package com.moloco.sdk.service_locator;

import android.app.ActivityManager;
import android.content.Context;

import com.moloco.sdk.internal.android_context.ApplicationContextProvider;

import unnamed.Initializer;

public final class ActivityManagerProvider implements Initializer {

    @Override
    public final Object invoke() {
        Object systemService = ApplicationContextProvider.getContext(null).getSystemService(Context.ACTIVITY_SERVICE);
        // getClass throws NullPointerException on a null service, so a missing service fails here
        // before the cast.
        systemService.getClass();
        return (ActivityManager) systemService;
    }
}
