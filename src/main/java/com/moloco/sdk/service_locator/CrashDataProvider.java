/*
 * For id 0 builds a CrashReportRepository backed by a local source over the crash-report
 * database's DAO; id 1 and all other ids take their own branches.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.k2;
import com.inmobi.media.qc0;
import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.error.crash.data.CrashReportRepository;
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb;
import com.moloco.sdk.internal.error.crash.data.local.LocalCrashReportSource;

import unnamed.Initializer;

public final class CrashDataProvider implements Initializer {
    public final int id;

    public CrashDataProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // The repository gets CrashDataLocator.defaultScope, a scope kept outside this
                // provider, rather than a scope created here.
                LocalCrashReportSource local = new LocalCrashReportSource(CrashReportDb.Companion.getInstance(ApplicationContextProvider.getContext(null)).crashReportDao());
                return new CrashReportRepository(local, CrashDataLocator.defaultScope);
            case 1:
                return k2.b();
            default:
                return qc0.g();
        }
    }
}
