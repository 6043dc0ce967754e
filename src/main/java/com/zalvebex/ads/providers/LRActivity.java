/*
 * Plays the AdView held by the LiveRailAdProvider singleton full screen. onCreate ends at once if
 * there is no provider, no view, or the view already has a parent. Otherwise it registers the
 * event listeners, shows the view and registers itself with the provider. The lifecycle drives the
 * ad: the first onResume starts it, onPause and a later onResume pause and resume it, and onStop
 * stops and drops it. A stop or error event tells the provider and finishes the activity.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;
import android.os.Bundle;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

public class LRActivity extends Activity {
    private static final String TAG = "LRActivity";
    AdView adView;
    LiveRailAdProvider provider;
    /**
     * Tells onResume whether to resume a paused ad or start it for the first time.
     */
    private boolean isPaused = false;
    private final VPAIDEventListener onAdStarted = new VPAIDEventListener() {
        // Start, click and completion events are registered but take no action.
        public void handleEvent(VPAIDEvent event) {	}
    };
    private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {
        public void handleEvent(VPAIDEvent event) {	}
    };
    private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
        public void handleEvent(VPAIDEvent event) {
            FuseLog.v(TAG, "Ad has stopped.");
            if (provider != null) {
                // Lets the provider handle the end of the ad before the activity closes.
                provider.onAdStopped();
            }
            // The ad has ended, so onStop has none left to stop.
            adView = null;
            finish();
        }
    };
    private final VPAIDEventListener onAdCompleted = new VPAIDEventListener() {
        public void handleEvent(VPAIDEvent event) {	}
    };
    private final VPAIDEventListener onAdError = new VPAIDEventListener() {
        public void handleEvent(VPAIDEvent event) {
            // Ends the ad as a stop does, so the provider reports the close and loads a new ad.
            FuseLog.e(TAG, "Ad error.");
            onAdStopped.handleEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = LiveRailAdProvider.getInstance();
        if (provider == null) {
            FuseLog.e(LRActivity.TAG, "Live rail ad provider instance not available, aborting");
            finish();

        } else {
            adView = provider.getAdView();
            if (adView == null) {
                FuseLog.e(LRActivity.TAG, "No Ad available, aborting");
                finish();

            } else if (adView.getParent() != null) {
                FuseLog.e(TAG, "adView already in use, aborting");
                finish();
            } else {
                adView.addEventListener("AdStopped", onAdStopped);
                adView.addEventListener("AdVideoComplete", onAdCompleted);
                adView.addEventListener("AdClickThru", onAdClicked);
                adView.addEventListener("AdStarted", onAdStarted);
                adView.addEventListener("AdError", onAdError);
                setContentView(adView);
                // Runs only after the view is shown, so the provider learns of the activity only
                // when an ad is on screen.
                provider.setLiveRailActivity(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pauseAd();
            isPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            if (isPaused) {
                adView.resumeAd();
            } else {
                // The first onResume after onCreate starts the ad.
                adView.startAd();
            }
            isPaused = false;
        } else {
            FuseLog.i(LRActivity.TAG, "No AdView, finishing activity");
            // Reached after a stop or error event or onStop has cleared adView, so returning to
            // the activity closes it.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            adView.stopAd();
            // Dropping the view means a later onResume finishes the activity rather than
            // restarting the ad.
            adView = null;
        }
    }
}
