/*
 * Builds an InitApi over the request transport from RequestTransportProvider.get;
 * InitLocator.initHolder wraps it.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.init.InitApi;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransportProvider;

import unnamed.Initializer;

public final class InitProvider implements Initializer {

    @Override
    public final Object invoke() {
        return new InitApi(RequestTransportProvider.get());
    }
}
