package com.zalvebex.ads;

import android.app.Activity;

/**
 * Holds the settings that ad providers are updated with.
 */
public class AdManager {

    /**
     * Values handed to AdProvider.onSettingsUpdated.
     */
    public static class Settings {
        public Activity activity;
        public String liveRailId;
    }
}
