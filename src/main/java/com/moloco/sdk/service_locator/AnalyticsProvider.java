/*
 * For id 0 builds a DefaultAnalyticsReporter from the transport service, the tracking context and
 * the core service; other ids take the default branch.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.ud;
import com.moloco.sdk.internal.services.analytics.DefaultAnalyticsReporter;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService;

import unnamed.Initializer;

public final class AnalyticsProvider implements Initializer {
    public final int id;

    public AnalyticsProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // The core service is cast from coreServiceHolder's untyped value, so a holder
                // with any other type fails here with ClassCastException.
                return new DefaultAnalyticsReporter(TransportLocator.getTransportService(), XenossServiceLocator.getTrackingContext(), (CoreService) XenossServiceLocator.coreServiceHolder.getValue());
            default:
                return ud.D();
        }
    }
}
