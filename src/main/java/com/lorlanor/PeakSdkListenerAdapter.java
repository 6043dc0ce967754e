/*
 * Gives every PeakSdkListener callback an empty body, so a subclass overrides only the callbacks
 * it needs. The class is abstract even though it declares no abstract method, so it must be
 * subclassed, possibly anonymously, before use.
 */
package com.lorlanor;

import com.lorlanor.exception.PeakSdkException;

public abstract class PeakSdkListenerAdapter implements PeakSdkListener {

    @Override
    public void onInitializationSuccess() {

    }

    @Override
    public void onInitializationFailed(PeakSdkException t) {

    }

    @Override
    public void onBannerShowSuccess(String zoneId) {

    }

    @Override
    public void onBannerShowFailed(String zoneId, PeakSdkException t) {

    }

    @Override
    public void onInterstitialShowSuccess(String zoneId) {

    }

    @Override
    public void onInterstitialShowFailed(String zoneId, PeakSdkException t) {

    }

    @Override
    public void onInterstitialClosed(String zoneId) {

    }

    @Override
    public void onCompletedRewardExperience(String zoneId) {
    }

    @Override
    public void onNativeAdShowSuccess(String peakZoneId) {
    }

    @Override
    public void onNativeAdShowFailed(String peakZoneId, PeakSdkException t) {
    }
}
