/*
 * Chooses by id: 0 builds a ContextService over the application context, and every other id builds
 * a VastTrackingService on the shared transport service from TransportLocator. ServiceRegistry
 * uses id 0.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.ContextService;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastTrackingService;

import unnamed.Initializer;

public final class ContextServiceProvider implements Initializer {
    public final int id;

    public ContextServiceProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return new ContextService(ApplicationContextProvider.getContext(null));
            default:
                return new VastTrackingService(TransportLocator.getTransportService());
        }
    }
}
