/*
 * Builds AdAdapter instances from configuration by loading the network class named in the config
 * through reflection, then wrapping it with the activity provider, billing connection and device
 * info held since construction. A failure anywhere on that path falls back to an adapter around
 * UnknownNetwork, so callers get an adapter back in both cases.
 */
package com.zalvebex.ads.util;

import com.zalvebex.ActivityProvider;
import com.zalvebex.ads.AdAdapter;
import com.zalvebex.ads.adapters.LocalizedPrice;
import com.zalvebex.ads.adapters.NetworkWrapper;
import com.zalvebex.ads.adapters.UnknownNetwork;
import com.zalvebex.data.AdAdapterConfig;
import com.zalvebex.log.FuseLog;
import com.zalvebex.util.DeviceInfo;
import com.zalvebex.util.InAppBillingConnection;

public class AdAdapterFactory {
    private static final String TAG = AdAdapterFactory.class.getSimpleName();

    private final ActivityProvider mActivityProvider;
    private final InAppBillingConnection mInAppBillingConnection;
    private final DeviceInfo mDeviceInfo;

    public AdAdapterFactory(ActivityProvider activityProvider, InAppBillingConnection inAppBillingConnection, DeviceInfo deviceInfo) {
        mActivityProvider = activityProvider;
        mInAppBillingConnection = inAppBillingConnection;
        mDeviceInfo = deviceInfo;
    }

    public AdAdapter createAdAdapter(AdAdapterConfig adAdapterConfig) {
        AdAdapter adapter;
        try {
            // The named class needs a public no-argument constructor and must implement
            // NetworkWrapper; otherwise newInstance or the cast throws, and the catch below
            // supplies the fallback.
            Class adapterClass = Class.forName(adAdapterConfig.className);
            NetworkWrapper networkWrapper = (NetworkWrapper) adapterClass.newInstance();
            if (networkWrapper instanceof LocalizedPrice) {
                ((LocalizedPrice) networkWrapper).injectIAPBillingConnection(mInAppBillingConnection);
            }
            adapter = new AdAdapter(adAdapterConfig, networkWrapper, mActivityProvider, new AdAdapter.ExpiryTimer());
            //Defines whether the adapter is a tablet ad or not
            adapter.setIsTablet(mDeviceInfo.isTablet);
            FuseLog.d(TAG, "Created adapter " + adapter.getID() + " : " + adapterClass.getSimpleName());
        } catch (Throwable e) {
            FuseLog.e(TAG, "Could not create ad adapter: " + adAdapterConfig.className);
            adapter = new AdAdapter(adAdapterConfig, new UnknownNetwork(), mActivityProvider, new AdAdapter.ExpiryTimer());
        }
        return adapter;
    }
}
