/*
 * Wraps the persistent transport from TransportLocator.transportHolder in a TransportService made
 * by TransportService.factory; getTransportService returns this result.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportService;

import unnamed.Initializer;

public final class TransportProvider implements Initializer {

    @Override
    public final Object invoke() {
        return TransportService.factory.create((PersistentTransport) TransportLocator.transportHolder.getValue());
    }
}
