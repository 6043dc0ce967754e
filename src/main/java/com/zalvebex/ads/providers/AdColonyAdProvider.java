package com.zalvebex.ads.providers;

import com.zalvebex.ac.AdColony;
import com.zalvebex.ac.AdColonyAd;
import com.zalvebex.ac.AdColonyAdAvailabilityListener;
import com.zalvebex.ac.AdColonyAdListener;
import com.zalvebex.ac.AdColonyVideoAd;
import com.zalvebex.ads.AdManager.Settings;
import com.zalvebex.log.FuseLog;

/**
 * Wraps AdColony video ads. Nothing is created until onSettingsUpdated has configured the SDK.
 */
public class AdColonyAdProvider extends AdProvider implements AdColonyAdAvailabilityListener, AdColonyAdListener {
    private static final String TAG = "AdColonyAdProvider";
    AdColonyVideoAd ad;
    /**
     * Set by the first complete settings; later settings only resume the SDK.
     */
    private boolean initialized = false;

    /**
     Attempt to show an ad, creating one first if none exists yet
     
     @return true if an ad was shown, false otherwise
     */
    @Override
    public boolean displayAd() {
        boolean ret = false;
        // Before configuration prepareAd does nothing and ad stays null, so this returns false.
        prepareAd(false);
        if (ad != null && ad.isReady()) {
            ad.show();
            ret = true;
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ads.providers.AdProvider#getId()
     */
    @Override
    public int getId() {
        return AdProvider.ADCOLONY;
    }

    /**
     Check whether an ad is ready to be shown, creating one first if none exists yet
     
     @return true if an ad is ready, false otherwise
     */
    @Override
    public boolean isAdAvailable() {
        boolean ret = false;
        prepareAd(false);
        if (ad != null) {
            ret = ad.isReady();
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ac.AdColonyAdListener#onAdColonyAdAttemptFinished(com.zalvebex.ac.AdColonyAd)
     */
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        // Replaces the finished ad with a fresh one before notifying, so the next availability
        // check sees a new ad.
        prepareAd(true);
        if (listener != null) {
            // onAdCompleted is sent only if the ad was actually shown; onAdClosed is sent either
            // way.
            if (adColonyAd.shown()) {
                listener.onAdCompleted(this);
            }
            listener.onAdClosed(this);
        }
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ac.AdColonyAdAvailabilityListener#onAdColonyAdAvailabilityChange(boolean, java.lang.String)
     */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
        // Only gaining availability is reported; losing it is ignored.
        if (available) {
            if (listener != null) {
                listener.onAdAvailable(this);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ac.AdColonyAdListener#onAdColonyAdStarted(com.zalvebex.ac.AdColonyAd)
     */
    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    /**
     Configure AdColony on the first call and resume it on later calls
     
     @param settings  settings holding the activity, AdColony id and zones
     */
    @Override
    public void onSettingsUpdated(Settings settings) {
        // Incomplete settings are ignored entirely, including the resume branch.
        if (settings.activity != null && settings.adColonyId != null && settings.adColonyZones != null) {
            FuseLog.d(TAG, "This is the ID " + settings.adColonyId + " and this is the zone " + settings.adColonyZones);
            // in case we can get this twice
            if (!initialized) {
                initialized = true;
                AdColony.configure(settings.activity, "store:google", settings.adColonyId, settings.adColonyZones);
                AdColony.addAdAvailabilityListener(this);
            } else {
                AdColony.resume(settings.activity);
            }
        }
    }

    /**
     * With force, any existing ad is replaced; without it, an ad is created only when none exists.
     * Before initialization this does nothing.
     */
    public void prepareAd(boolean force) {
        if (initialized) {
            if (ad == null || force) {
                ad = new AdColonyVideoAd().withListener(this);
            }
        }
    }
}
