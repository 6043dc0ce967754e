/*
 * Adapts an ApplifierImpact to AdProvider. onSettingsUpdated creates the impact through the
 * factory on the first settings that carry both an id and an activity, and later settings only
 * move it to the new activity. displayAd shows the ad with fixed display properties, and the
 * impact's callbacks are turned into listener events for availability, start, completion and
 * close.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.a1.ApplifierImpact;
import com.zalvebex.a1.IApplifierImpactListener;
import com.zalvebex.ads.AdManager.Settings;

import java.util.HashMap;

public class ApplifierAdProvider extends AdProvider implements IApplifierImpactListener {

    private ApplifierImpact impact;
    private final ImpactFactory impactFactory;

    private HashMap<String, Object> displayProperties;

    /**
     * Both display flags are set once here and sent with every showImpact call; the map is
     * returned live by getDisplayProperties.
     */
    public ApplifierAdProvider(ImpactFactory factory) {
        impactFactory = factory;
        displayProperties = new HashMap<String, Object>();
        displayProperties.put("noOfferScreen", true);
        displayProperties.put("useDeviceOrientationForVideo", true);
    }

    @Override
    public boolean displayAd() {
        boolean adDisplayed = false;
        if (!isAdAvailable()) {
            adDisplayed =  false;
        } else {
            // The result of showImpact is returned as is, so a refused show reports false.
            adDisplayed =  impact.showImpact(displayProperties);
        }
        return adDisplayed;
    }

    public HashMap<String, Object> getDisplayProperties() {
        return displayProperties;
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ads.providers.AdProvider#getId()
     */
    @Override
    public int getId() {
        return AdProvider.APPLIFIER;
    }

    public ApplifierImpact getImpact() {
        return impact;
    }

    @Override
    public boolean isAdAvailable() {
        boolean canShow = false;
        // Before settings supply an id and activity there is no impact, so no ad is available.
        if (impact == null) {
            canShow = false;
        } else {
            canShow = impact.canShowImpact();
        }
        return canShow;
    }

    @Override
    public void onCampaignsAvailable() {
        if (listener != null) {
            listener.onAdAvailable(this);
        }
    }

    /**
     * A failed fetch and an opened impact are not reported to the listener.
     */
    @Override
    public void onCampaignsFetchFailed() {
    }

    @Override
    public void onImpactClose() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    @Override
    public void onImpactOpen() {
    }

    @Override
    public void onSettingsUpdated(Settings settings) {
        if (settings != null) {
            String applifierId = settings.applifierId;
            Activity activity = settings.activity;
            if (impact == null) {
                if (applifierId != null && activity != null) {
                    // This is the only place the impact is created; it stays null until one update
                    // has both values.
                    impact = impactFactory.makeAnImpact(activity, applifierId, this);
                }
            } else {
                if (activity != null) {
                    // The activity is moved only while an ad can be shown; otherwise the impact
                    // keeps its earlier activity.
                    if (impact.canShowImpact()) {
                        impact.changeActivity(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (listener != null) {
            listener.onAdCompleted(this);
        }
    }

    @Override
    public void onVideoStarted() {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

}
