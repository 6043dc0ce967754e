/*
 * Static facade over one private singleton that holds SDK state: the init state, the ad networks
 * and ad view managers, the activity tracker and the listener hub. initialize records the activity
 * and listener, and when the SDK is uninitialized it loads config on a new thread. That thread
 * then posts ad-network setup, ad-module setup and the success or failure notice to the main
 * thread, in that order. Because one handler runs them in posting order, the state becomes
 * INITIALIZED only after both setup tasks have run. Each ad method checks for INITIALIZED first;
 * otherwise it reports failure through the hub, logs and returns null, or does nothing.
 * Availability checks post an AdRequestEvent and, on success, an AdShownEvent.
 */
package com.lorlanor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lorlanor.config.cache.ConfigCache;
import com.lorlanor.config.loader.ConfigLoader;
import com.lorlanor.device.DeviceInfoProvider;
import com.lorlanor.events.EventBus;
import com.lorlanor.events.types.AdRequestEvent;
import com.lorlanor.events.types.AdShownEvent;
import com.lorlanor.exception.PeakSdkException;
import com.lorlanor.model.DeviceInfo;
import com.lorlanor.model.SdkConfig;
import com.lorlanor.nativeads.model.PeakNativeAdModel;

/**
 * This class represents entry point for accessing SDK functionality.
 */
public final class PeakSdk {

    private static final String LOG_TAG = PeakSdk.class.getName();

    /**
     * An eager singleton; the private constructor keeps it the only instance.
     */
    private static final PeakSdk INSTANCE = new PeakSdk();

    private String applicationId;
    /**
     * Holds one of the InitState constants: UNINITIALIZED until initialize, INITIALIZING while the
     * background task runs, then INITIALIZED on success or back to UNINITIALIZED on failure.
     */
    private int initState = InitState.UNINITIALIZED;
    private AdNetworksManager adNetworksManager;
    private AdViewManager adViewManager;
    /**
     * This single relay is attached to every AdNetworksManager that initAdNetworks creates.
     */
    private final AdAvailabilityRelay adNetworksCallback = new AdAvailabilityRelay();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ActivityTracker activityTracker = new ActivityTracker();
    private ListenerHub listenerHub = new ListenerHubImpl();

    private PeakSdk() {
        activityTracker.addLifecycleListener(listenerHub);
    }

    public static void initialize(final String applicationId, final Activity activity, final PeakSdkListener listener) {
        // Lifecycle callbacks are registered only while the state is UNINITIALIZED, once: a retry
        // after a failed initialization drops the earlier registration first.
        if (INSTANCE.initState == InitState.UNINITIALIZED) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(INSTANCE.activityTracker);
            activity.getApplication().registerActivityLifecycleCallbacks(INSTANCE.activityTracker);
        }

        // These run on every call in any state, so a call made during or after initialization
        // still replaces the tracked activity and adds its listener to the hub.
        INSTANCE.activityTracker.setActivity(activity);
        INSTANCE.listenerHub.addListener(listener);

        if (INSTANCE.initState == InitState.UNINITIALIZED) {
            INSTANCE.applicationId = applicationId;
            INSTANCE.initState = InitState.INITIALIZING;
            // Passes the tracker and the hub rather than the caller's activity and listener, so
            // results are reported through the hub. When the state is already INITIALIZED the call
            // stops after the updates above.
            startInitialization(applicationId, INSTANCE.activityTracker, INSTANCE.listenerHub);
        } else if (INSTANCE.initState == InitState.INITIALIZING) {
            Log.d(LOG_TAG, "Initialization is in progress.");
        }
    }

    /**
     * Checks whether there is an available ad for specified zone id.
     * @param zoneId name of zone
     * @deprecated use {@link PeakSdk#checkInterstitialAdAvailable(String)} instead.
     */
    @Deprecated
    public static boolean checkAdAvailable(String zoneId) {
        boolean isAdAvailable = false;
        // When the SDK is not initialized this returns false and posts no event.
        if (isInitialized()) {
            // The request event is posted before the check, so every query counts as a request,
            // and a positive answer counts as shown even though nothing is displayed here.
            EventBus.getInstance().post(new AdRequestEvent(zoneId));
            isAdAvailable = INSTANCE.adNetworksManager.isAdAvailable(zoneId);
            if (isAdAvailable) {
               EventBus.getInstance().post(new AdShownEvent(zoneId));
            }
        }
        return isAdAvailable;
    }

    /**
     * Checks whether there is an available interstitial ad for provided zone.
     * @param zoneId name of zone
     * @return true if there is ad available
     */
    public static boolean checkInterstitialAdAvailable(String zoneId) {
        boolean isAdAvailable = false;
        if (isInitialized()) {
            EventBus.getInstance().post(new AdRequestEvent(zoneId));
            // Same request/shown event pattern as checkAdAvailable, but it queries only
            // interstitial availability.
            isAdAvailable = INSTANCE.adNetworksManager.isInterstitialAdAvailable(zoneId);
            if (isAdAvailable) {
                EventBus.getInstance().post(new AdShownEvent(zoneId));
            }
        }
        return isAdAvailable;
    }

    /**
     * Checks whether there is an available native ad for provided zone.
     * @param zoneId Peak zone identifier
     * @return true if there is an available native ad for provided zone
     */
    public static boolean checkNativeAdAvailable(String zoneId) {
        boolean isAdAvailable = false;
        if (isInitialized()) {
            EventBus.getInstance().post(new AdRequestEvent(zoneId));
            // Same event pattern, querying native availability.
            isAdAvailable = INSTANCE.adNetworksManager.isNativeAdAvailable(zoneId);
            if (isAdAvailable) {
                EventBus.getInstance().post(new AdShownEvent(zoneId));
            }
        }
        return isAdAvailable;
    }

    /**
     * Shows interstitial ad if it is available for specified zone id.
     * @param zoneId name of zone
     */
    public static void showInterstitial(String zoneId) {
        if (!isInitialized()) {
            // Reports failure on the caller's thread through the hub instead of throwing.
            INSTANCE.listenerHub.onInterstitialShowFailed(
                    zoneId,
                    new PeakSdkException("Peak sdk is not initialized")
            );
        } else {
            INSTANCE.adNetworksManager.showInterstitial(zoneId);
        }
    }

    /**
     * Creates instance of {@link com.lorlanor.PeakAsyncAdRequest} for specified zone. This instance
     * can be used to determine whether interstitial ad is available.
     * @param zoneId name of zone
     * @return {@link com.lorlanor.PeakAsyncAdRequest} instance
     * @deprecated use {@link PeakSdk#createInterstitialAdRequest(String)} instead.
     */
    @Deprecated
    public static PeakAsyncAdRequest createAdRequest(String zoneId) {
        if (!isInitialized()) {
            Log.e(LOG_TAG, "Error preparing interstitial ad. Peak sdk is not initialized.");
            return null;
        }

        // Returns a new, unstarted request on each call; the caller must call start on it, and
        // must handle null before initialization.
        return new PeakAsyncAdRequest(INSTANCE.adNetworksManager, zoneId);
    }

    /**
     * Creates instance of {@link PeakAsyncInterstitialAdRequest} for specified zone. This instance
     * can be used to determine whether interstitial ad is available.
     * @param zoneId name of zone
     * @return {@link PeakAsyncInterstitialAdRequest} instance
     */
    public static PeakAsyncInterstitialAdRequest createInterstitialAdRequest(String zoneId) {
        if (!isInitialized()) {
            Log.e(LOG_TAG, "Error preparing interstitial ad. Peak sdk is not initialized.");
            return null;
        }

        return new PeakAsyncInterstitialAdRequest(INSTANCE.adNetworksManager, zoneId);
    }

    /**
     * Creates instance of {@link PeakAsyncNativeAdRequest} for specified zone.
     * This instance can be used to determine whether native ad is available.
     * @param zoneId Peak zone identifier
     */
    public static PeakAsyncNativeAdRequest createNativeAdRequest(String zoneId) {
        if (!isInitialized()) {
            Log.e(LOG_TAG, "Error preparing interstitial ad. Peak sdk is not initialized.");
            return null;
        }

        return new PeakAsyncNativeAdRequest(INSTANCE.adNetworksManager, zoneId);
    }

    /**
     * Shows banner ad.
     * @param zoneId name of zone
     * @return Banner view associated with specified zone, or null if the sdk is not initialized.
     */
    public static View showBanner(String zoneId) {
        if (!isInitialized()) {
            INSTANCE.listenerHub.onBannerShowFailed(
                    zoneId,
                    new PeakSdkException("Peak sdk is not initialized")
            );
            // The caller gets null here, and listeners also get onBannerShowFailed.
            return null;
        }

        return INSTANCE.adNetworksManager.showBanner(zoneId);
    }

    public static PeakNativeAdModel showNativeAd(String zoneId) {
        if (!isInitialized()) {
            INSTANCE.listenerHub.onNativeAdShowFailed(
                    zoneId,
                    new PeakSdkException("Peak sdk is not initialized")
            );
            return null;
        }

        return INSTANCE.adNetworksManager.showNativeAd(zoneId);
    }

    public static void trackNativeAdShown(String zoneId) {
        // Before initialization the tracking call is silently dropped.
        if (!isInitialized()) {
            return;
        }
        INSTANCE.adNetworksManager.trackNativeAdShown(zoneId);
    }

    public static void handleNativeAdClicked(String zoneId) {
        if (!isInitialized()) {
            return;
        }

        INSTANCE.adNetworksManager.handleNativeAdClicked(zoneId);
    }

    public static void handleNativeAdPrivacyIconClicked(String zoneId) {
        if (!isInitialized()) {
            return;
        }

        INSTANCE.adNetworksManager.handleNativeAdPrivacyIconClicked(zoneId);
    }

    /**
     * Needs no initialization; the value goes straight into the TargetingSettings singleton.
     */
    public static void setTargetingAge(int age) {
        TargetingSettings.getInstance().setAge(age);
    }

    public static void setTargetingGender(PeakGender gender) {
        TargetingSettings.getInstance().setGender(gender);
    }

    public static String getApplicationId() {
        return INSTANCE.applicationId;
    }

    public static String getVersion() {
        return "0.20.0";
    }

    /**
     * Only INITIALIZED counts, so ad calls made while INITIALIZING behave as if the SDK were not
     * initialized.
     */
    private static boolean isInitialized() {
        return INSTANCE.initState == InitState.INITIALIZED;
    }

    private static void startInitialization(
            final String applicationId,
            final ActivityHelper activityHelper,
            final PeakSdkListener listener) {
        // Device info and config loading run on this plain thread, off the main thread. Each
        // successful pass through the UNINITIALIZED branch starts a new thread.
        Thread initThread = new Thread(new InitializationTask(applicationId, activityHelper, listener));
        initThread.start();
    }

    private static void postToUi(Runnable task) {
        // The handler is bound to the main looper, so posted tasks run on the UI thread in the
        // order they were posted.
        INSTANCE.uiHandler.post(task);
    }

    private static void initAdModule(final Context context, final String applicationId, final SdkConfig config) {
        postToUi(new Runnable() {
            @Override
            public void run() {
                // With a null config no AdViewManager is created, and AdAvailabilityRelay then has
                // nothing to forward readiness to.
                if (config != null) {
                    final int cacheSize = config.getCacheSize();
                    INSTANCE.adViewManager = new AdViewManager(context, applicationId, cacheSize);
                    // This relies on the initAdNetworks task, which was posted to the same handler
                    // just before, having already set adNetworksManager.
                    INSTANCE.adViewManager.setAdNetworksManager(INSTANCE.adNetworksManager);
                }
            }
        });
    }

    private static void initAdNetworks(final SdkConfig config,
                                       final ActivityHelper activityHelper,
                                       final PeakSdkListener listener) {

        postToUi(new Runnable() {
            @Override
            public void run() {
                // The manager is built on the main thread with the tracker and hub that initialize
                // passed in.
                INSTANCE.adNetworksManager = new AdNetworksManager(config, activityHelper, listener);
                // The callback is attached before initialize is called on the manager.
                INSTANCE.adNetworksManager.setCallback(INSTANCE.adNetworksCallback);
                INSTANCE.adNetworksManager.initialize();
            }
        });
    }

    static class AdAvailabilityRelay implements AdNetworksManager.AdNetworksCallback {

        private AdAvailabilityRelay() {
        }

        @Override
        public void onAdNetworksReady() {
            // adViewManager is null when the config was null, or if networks report ready before
            // the initAdModule task has run.
            if (INSTANCE.adViewManager != null) {
                INSTANCE.adViewManager.onAdNetworksReady();
            }
        }
    }

    static class InitializationTask implements Runnable {

        private final String appId;
        private final ActivityHelper activityHelper;
        private final PeakSdkListener listener;

        InitializationTask(String appId, ActivityHelper activityHelper, PeakSdkListener listener) {
            this.appId = appId;
            this.activityHelper = activityHelper;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Uses the application context of the activity the tracker holds when this thread
                // runs.
                Context context = activityHelper.activity.getApplicationContext();
                DeviceInfo di = DeviceInfoProvider.getDeviceInfo(context);
                // The loader is given whatever the cache returns for this app id and device. The
                // loaded config is stored globally and then saved back to the cache.
                SdkConfig config = ConfigLoader.load(ConfigCache.get(appId, di));
                GlobalConfig.setConfig(config);
                ConfigCache.save(config);

                // Posting order matters: networks, then the ad module, then the success notice,
                // all on one handler.
                initAdNetworks(config, activityHelper, listener);
                initAdModule(context, appId, config);

                postToUi(new InitSuccessTask(listener));
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
                postToUi(new InitFailureTask(listener));
            }
        }
    }

    static class InitSuccessTask implements Runnable {
        private final PeakSdkListener listener;

        InitSuccessTask(PeakSdkListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The state is set on the main thread just before the listener runs, so ad calls made
            // from onInitializationSuccess already pass isInitialized.
            INSTANCE.initState = InitState.INITIALIZED;
            if (listener != null) {
                listener.onInitializationSuccess();
            }
        }
    }

    static class InitFailureTask implements Runnable  {
        private final PeakSdkListener listener;

        InitFailureTask(PeakSdkListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener != null) {
                // The listener here is the hub passed by initialize, which is never null, so the
                // state returns to UNINITIALIZED and a later initialize call starts over.
                INSTANCE.initState = InitState.UNINITIALIZED;
                listener.onInitializationFailed(
                        new PeakSdkException("Initialization failed")
                );
            }
        }
    }

    /**
     * Plain int markers compared with ==; only their distinctness matters.
     */
    static class InitState {
        static int UNINITIALIZED = -1;
        static int INITIALIZING = 1;
        static int INITIALIZED = 2;
    }
}
