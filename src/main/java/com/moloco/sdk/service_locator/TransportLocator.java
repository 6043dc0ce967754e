/*
 * Holds the holders for the web client, logger, persistent transport and transport service, with
 * typed getters for the client and the service. TransportProvider builds the transport service
 * from transportHolder, so getting it resolves the persistent transport first; the web client in
 * turn needs device and app info from ServiceRegistry.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.LoggerInitializer;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportService;

import org.jetbrains.annotations.NotNull;

import unnamed.LazyValue;
import unnamed.WebClient;

public final class TransportLocator {

    @NotNull
    public static final LazyValue httpHolder;

    @NotNull
    public static final LazyValue loggerHolder;

    @NotNull
    public static final LazyValue transportHolder;

    @NotNull
    public static final LazyValue transportServiceHolder;

    static {
        httpHolder = new LazyValue<>(new HttpClientProvider());
        loggerHolder = new LazyValue<>(new LoggerInitializer(1));
        transportHolder = new LazyValue<>(new PersistentTransportProvider(0));
        transportServiceHolder = new LazyValue<>(new TransportProvider());
    }

    @NotNull
    public static WebClient getHttpClient() {
        return (WebClient) httpHolder.getValue();
    }

    @NotNull
    public static TransportService getTransportService() {
        return (TransportService) transportServiceHolder.getValue();
    }
}
