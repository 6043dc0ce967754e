/*
 * For id 0 returns the result of CrashReportApi.Factory's create method; other ids take the
 * default branch. This provider reads no other holder.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.qc0;
import com.moloco.sdk.internal.error.crash.data.network.CrashReportApi;

import unnamed.Initializer;

public final class CrashNetworkProvider implements Initializer {
    public final int id;

    public CrashNetworkProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return ((CrashReportApi.Factory) null).create();
            default:
                return qc0.c();
        }
    }
}
