/*
 * For id 0 builds a DefaultPersistentTransport over the application context; other ids take the
 * default branch. TransportLocator.transportHolder uses id 0, and TransportProvider wraps that
 * transport in a TransportService.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.inmobi.media.y80;
import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.DefaultPersistentTransport;

import unnamed.Initializer;

public final class PersistentTransportProvider implements Initializer {
    public final int id;

    public PersistentTransportProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                Context context = ApplicationContextProvider.getContext(null);
                return new DefaultPersistentTransport(context);
            default:
                return y80.d();
        }
    }
}
