/*
 * Polls only for interstitial ads: it reuses the base class's scheduling and notification and
 * swaps in the manager's interstitial availability check.
 */
package com.lorlanor;

/**
 * Async interstitial ad request.
 */
public final class PeakAsyncInterstitialAdRequest extends PeakAsyncAdRequest {

    PeakAsyncInterstitialAdRequest(AdNetworksManager adNetworksManager, String adZoneId) {
        super(adNetworksManager, adZoneId);
    }

    @Override
    protected boolean checkAdAvailability() {
        return adNetworksManager.isInterstitialAdAvailable(peakAdZoneId);
    }
}
