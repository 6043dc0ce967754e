/*
 * Builds a new ProtoConverter for id 0; any other id yields an observable value starting at
 * Boolean.TRUE under the default equality policy. AppServicesLocator.protoHolder uses id 0.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.services.proto.ProtoConverter;

import unnamed.EqualityPolicies;
import unnamed.Initializer;
import unnamed.ObservableValues;

public final class ProtoProvider implements Initializer {
    public final int id;

    public ProtoProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return new ProtoConverter();
            default:
                return ObservableValues.create(Boolean.TRUE, EqualityPolicies.DEFAULT);
        }
    }
}
