/*
 * Polls only for native ads: it keeps the base class's scheduling and notification and swaps in
 * the manager's native availability check.
 */
package com.lorlanor;

/**
 * Async native ad request.
 */
public final class PeakAsyncNativeAdRequest extends PeakAsyncAdRequest {

    protected PeakAsyncNativeAdRequest(AdNetworksManager adNetworksManager, String peakAdZoneId) {
        super(adNetworksManager, peakAdZoneId);
    }

    @Override
    protected boolean checkAdAvailability() {
        return adNetworksManager.isNativeAdAvailable(peakAdZoneId);
    }
}
