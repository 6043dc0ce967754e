package com.zalvebex.ads;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the device is held in portrait, from the context's current configuration.
 */
public class OrientationProvider {

    private final Context context;

    public OrientationProvider(Context context) {
        this.context = context;
    }

    public boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
