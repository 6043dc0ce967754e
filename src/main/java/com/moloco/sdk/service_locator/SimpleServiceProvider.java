/*
 * Builds a new DefaultAppServices for id 0, the branch AppServicesLocator.servicesHolder uses; any
 * other id yields an observable value starting at Boolean.TRUE under the default equality policy.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.DefaultAppServices;

import unnamed.EqualityPolicies;
import unnamed.Initializer;
import unnamed.ObservableValues;

public final class SimpleServiceProvider implements Initializer {
    public final int id;

    public SimpleServiceProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return new DefaultAppServices();
            default:
                return ObservableValues.create(Boolean.TRUE, EqualityPolicies.DEFAULT);
        }
    }
}
