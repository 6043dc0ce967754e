/*
 * Each callback receives the AdProvider that raised it, so one listener can serve several
 * providers.
 */
package com.zalvebex.ads.providers;

/**
 * Receives an ad provider's events.
 */
public interface AdProviderListener {
    void onAdAvailable(AdProvider provider);

    void onAdClicked(AdProvider provider);

    void onAdClosed(AdProvider provider);

    void onAdCompleted(AdProvider provider);

    void onAdDisplayed(AdProvider provider);
}
