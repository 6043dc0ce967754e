/*
 * Polls on one background thread whether an ad is available for a single zone. The first check
 * runs at once, and each later check starts 500 ms after the previous one finishes. start stores
 * the listener, sets the running flag, posts an AdRequestEvent and schedules the polling task. The
 * first successful check clears the flag, posts an AdShownEvent and hands the listener callback to
 * the main thread. cancel only clears the flag, and the next poll that sees it shuts the executor
 * down. Subclasses change only which availability check is used.
 */
package com.lorlanor;

import android.os.Handler;
import android.os.Looper;

import com.lorlanor.events.EventBus;
import com.lorlanor.events.types.AdRequestEvent;
import com.lorlanor.events.types.AdShownEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper that runs the ad availability check in a separate thread and informs the user about
 * the readiness of an ad. Availability of an ad is rechecked every CHECK_AD_AVAILABILITY_DELAY_MILLIS.
 * An {@link AdShownEvent} is posted only if an ad is available.
 */
@Deprecated
public class PeakAsyncAdRequest {

    protected static final int CHECK_AD_AVAILABILITY_DELAY_MILLIS = 500;

    protected final ScheduledExecutorService adAvailabilityExecutor = Executors.newSingleThreadScheduledExecutor();
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    protected AsyncAdRequestListener asyncAdRequestListener;
    /**
     * This flag is shared between the caller's thread (start and cancel) and the executor thread,
     * so it is atomic.
     */
    protected AtomicBoolean isRunning = new AtomicBoolean(false);
    protected final AdNetworksManager adNetworksManager;
    protected final String peakAdZoneId;

    protected Runnable checkAdAvailableRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isRunning.get()) {
                adAvailabilityExecutor.shutdownNow();
                return;
            }

            // The check runs on the executor thread. The flag is cleared before the events are
            // posted, so the next scheduled run shuts the executor down instead of reporting the
            // same ad again.
            if (checkAdAvailability()) {
                isRunning.set(false);
                EventBus.getInstance().post(new AdShownEvent(peakAdZoneId));
                if (asyncAdRequestListener != null) {
                    // The callback goes through the main-looper handler, so onAdReady runs on the
                    // UI thread. The listener is read at success time, and when it is null only
                    // the event bus hears about the ad.
                    uiThreadHandler.post(notifyAdAvailableRunnable);
                }
            }
        }
    };

    protected PeakAsyncAdRequest(final AdNetworksManager adNetworksManager, final String peakAdZoneId) {
        this.adNetworksManager = adNetworksManager;
        this.peakAdZoneId = peakAdZoneId;
    }

    public void start(AsyncAdRequestListener asyncAdRequestListener) {
        this.asyncAdRequestListener = asyncAdRequestListener;
        isRunning.set(true);
        EventBus.getInstance().post(new AdRequestEvent(peakAdZoneId));
        // An initial delay of 0 runs the first check right away. With a fixed delay, a slow check
        // pushes every later check back by its own duration.
        adAvailabilityExecutor.scheduleWithFixedDelay(checkAdAvailableRunnable, 0, CHECK_AD_AVAILABILITY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        // Only clears the flag and does not interrupt the executor; the next scheduled run reads
        // the flag and shuts the executor down.
        isRunning.set(false);
    }

    protected boolean checkAdAvailability() {
        return adNetworksManager.isAdAvailable(peakAdZoneId);
    }

    /**
     * Should be implemented when you need to receive asynchronous results
     */
    public interface AsyncAdRequestListener {

        public void onAdReady(String peakZoneId);
    }

    private Runnable notifyAdAvailableRunnable = new Runnable() {
        @Override
        public void run() {
            asyncAdRequestListener.onAdReady(peakAdZoneId);
        }
    };
}
