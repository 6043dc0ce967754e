/*
 * Builds a new ConfigService for id 0; id 1 and every other id go to two separate branches.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.qc0;
import com.ironsource.fe;
import com.moloco.sdk.internal.services.config.ConfigService;

import unnamed.Initializer;

public final class ConfigProvider implements Initializer {
    public final int id;

    public ConfigProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // This branch reads no other holder, so it has no build-order dependency.
                return new ConfigService();
            case 1:
                return fe.c();
            default:
                return qc0.l();
        }
    }
}
