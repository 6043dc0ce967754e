/*
 * Builds a new ContextInfoService over the application context on each invoke;
 * ServiceRegistry.contextInfoServiceHolder wraps it.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.ContextInfoService;

import unnamed.Initializer;

public final class ContextServiceFactory implements Initializer {

    @Override
    public final Object invoke() {
        return new ContextInfoService(ApplicationContextProvider.getContext(null));
    }
}
