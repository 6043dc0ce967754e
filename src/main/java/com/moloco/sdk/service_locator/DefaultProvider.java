/*
 * Builds a new DefaultInternalBus, which AppServicesLocator.internalHolder wraps and
 * getInternalBus returns.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.DefaultInternalBus;

import unnamed.Initializer;

public final class DefaultProvider implements Initializer {

    @Override
    public final Object invoke() {
        return new DefaultInternalBus();
    }
}
