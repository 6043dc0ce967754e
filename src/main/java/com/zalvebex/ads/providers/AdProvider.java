/*
 * Base type that every ad network adapter extends: it holds the listener that lifecycle events are
 * reported to, an integer network id from getId, and default availability answers of false.
 * Subclasses must implement displayAd and onSettingsUpdated.
 */
package com.zalvebex.ads.providers;

import com.zalvebex.ads.AdManager.Settings;

public abstract class AdProvider {

    /**
     * Fixed network ids returned by subclasses' getId.
     */
    public static final int ADCOLONY = 11;
    public static final int APPLIFIER = 4;
    public static final int CHARTBOOST = 10;
    public static final int FUSE = 1;
    public static final int FUSE_CROSS_PROMO = 13;
    public static final int FUSE_DIRECT_DEAL = 16;
    public static final int GREYSTRIPE = 9;
    public static final int INMOBI = 6;
    public static final int JUMPTAP = 8;
    public static final int LIVERAIL = 18;
    public static final int LOOP_ME = 15;
    public static final int MILLENNIAL_INTERSTITIAL = 3;
    public static final int MILLENNIAL_VIDEO = 12;
    public static final int MOJIVA = 7;
    public static final int MOPUB = 2;
    public static final int SMAATO = 17;
    public static final int UNKNOWN = -1;
    public static final int VUNGLE = 5;
    /**
     * Reported to by subclasses, each of which checks it for null before every callback.
     */
    protected AdProviderListener listener;

    public abstract boolean displayAd();

    /**
     Get an identifier for a particular provider
     */
    public int getId() {
        // Subclasses that do not override this report UNKNOWN, which is -1.
        return UNKNOWN;
    }

    public AdProviderListener getListener() {
        return listener;
    }

    /**
     Check if a non-incentivized ad is available
     
     @return true if an ad is available
     */
    public boolean isAdAvailable() {
        // False unless a subclass overrides it, so a provider that never checks reports no ad.
        return false;
    }

    /*
     	Check for availability of an incentivized ad
    */
    public boolean isIncentivizedAdAvailable() {
        return false;
    }

    public abstract void onSettingsUpdated(Settings settings);

    public void setListener(AdProviderListener listener) {
        this.listener = listener;
    }
}
