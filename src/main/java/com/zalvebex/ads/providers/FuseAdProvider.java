/*
 * Lets the ad manager use FuseInterstitial as a provider. onSettingsUpdated checks the settings
 * and calls prepare on the interstitial the factory returns, registering itself as listener first.
 * Readiness and display are then taken from that same interstitial. The interstitial's ready,
 * displayed, clicked and closed events become AdProvider listener events, and errors are dropped.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.ads.AdManager.Settings;
import com.zalvebex.ads.FuseInterstitial;
import com.zalvebex.ads.FuseInterstitial.Size;

/*
 * Ad provider that shows Fuse interstitials
 *
 */
public class FuseAdProvider extends AdProvider implements FuseInterstitial.Listener {

    private final Mode mode;
    private final FuseInterstitialFactory interstitialFactory;

    /**
     * mode only changes getId; a null mode reports FUSE.
     */
    public FuseAdProvider(Mode mode, FuseInterstitialFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("InterstitialFactory may not be null");

        }
        this.mode = mode;
        interstitialFactory = factory;
    }

    @Override
    public boolean displayAd() {
        boolean adDisplayed = false;
        // displayAd is reached only after the page of the last prepare has loaded without error.
        if (!isAdAvailable()) {
            adDisplayed = false;
        } else {
            FuseInterstitial interst = interstitialFactory.showMeTheInterstitial();
            adDisplayed = interst.displayAd();
        }
        return adDisplayed;
    }

    /* (non-Javadoc)
     * @see com.zalvebex.ads.providers.AdProvider#getId()
     */
    @Override
    public int getId() {
        // crossPromo reports 13, and every other mode reports 1.
        if (mode == Mode.crossPromo) {
            return AdProvider.FUSE_CROSS_PROMO;
        }
        return AdProvider.FUSE;
    }

    @Override
    public boolean isAdAvailable() {
        boolean available = false;
        if (interstitialFactory != null) {
            FuseInterstitial interst = interstitialFactory.showMeTheInterstitial();
            if (interst != null) {
                available = interst.isReady();
            }
        }
        return available;
    }

    @Override
    public void onFuseAdClicked(FuseInterstitial interst) {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onFuseAdClosed(FuseInterstitial interst) {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    @Override
    public void onFuseAdDisplayed(FuseInterstitial interst) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    @Override
    public void onFuseAdError(FuseInterstitial interst) {
    }

    @Override
    public void onFuseAdReady(FuseInterstitial interst) {
        if (listener != null) {
            listener.onAdAvailable(this);
        }
    }

    @Override
    public void onSettingsUpdated(Settings settings) {
        if (settings != null) {
            int adId = settings.fuseAdId;
            // Only zero is skipped here; prepare throws IllegalArgumentException for a negative
            // id.
            if (adId != 0) {
                String action = settings.fuseAction;
                if (action != null && action.length() != 0) {
                    String htmlBody = settings.fuseHtmlBody;
                    if (htmlBody != null && htmlBody.length() != 0) {
                        Activity activity = settings.activity;
                        if (activity != null) {
                            Size size = settings.fuseAdSize;
                            if (size != null && size.hasAllDimensions()) {
                                int orientation = settings.fuseAdOrientation;
                                // An unknown value falls back to ORIENTATION_ANY: 5 becomes 0,
                                // which lets the activity pick by device orientation.
                                if (!(orientation == FuseInterstitial.ORIENTATION_ANY || orientation == FuseInterstitial.ORIENTATION_LANDSCAPE || orientation == FuseInterstitial.ORIENTATION_PORTRAIT)) {
                                    // fall back to any orientation
                                    orientation = FuseInterstitial.ORIENTATION_ANY;
                                }
                                FuseInterstitial interst = interstitialFactory.showMeTheInterstitial();
                                // The listener is set before prepare, so the ready event from the
                                // page load reaches this provider.
                                interst.setListener(this);
                                // prepare clears readiness and starts a fresh load, so
                                // isAdAvailable stays false until the new page finishes.
                                interst.prepare(adId, action, htmlBody, size, orientation, activity);
                            }
                        }
                    }
                }
            }
        }
    }
}
