package com.zalvebex.ads.providers;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Handles a LiveRail view's "AdLoaded" event: the provider's ad becomes available and its listener
 * is told.
 */
class AdLoadedListener implements VPAIDEventListener {

    private final LiveRailAdProvider provider;

    AdLoadedListener(LiveRailAdProvider provider) {
        this.provider = provider;
    }

    public void handleEvent(VPAIDEvent event) {
        provider.adAvailable = true;
        if (provider.listener != null) {
            provider.listener.onAdAvailable(provider);
        }
    }
}
