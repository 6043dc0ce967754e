/*
 * Wires crash handling for id 0: a filter list, an error-reporting API and the default metrics
 * recorder go into a CrashReporter, which the returned CrashHandler wraps. Id 1 and all other ids
 * take their own branches, and each id 0 invoke builds a new chain.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.qc0;
import com.inmobi.media.xq;
import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.acm.recorder.RecorderRegistry;
import com.moloco.sdk.internal.error.api.ErrorReportingApi;
import com.moloco.sdk.internal.error.crash.CrashHandler;
import com.moloco.sdk.internal.error.crash.CrashReporter;
import com.moloco.sdk.internal.error.crash.filters.SdkCrashFilter;
import com.moloco.sdk.internal.services.AppServices;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransport;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransportProvider;

import java.util.List;

import unnamed.CrashApiInitializer;
import unnamed.Initializer;
import unnamed.ListFactory;

public final class CrashReportProvider implements Initializer {
    public final int id;

    public CrashReportProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // The list holds a single SdkCrashFilter, so the reporter gets exactly that one
                // filter.
                List filters = ListFactory.listOf(new SdkCrashFilter());
                AppServices appServices = AppServicesLocator.getAppServices();
                RequestTransport api = RequestTransportProvider.get();
                // A new CrashApiInitializer with id 1 supplies this API's config, whereas
                // ErrorHandlerProvider passes ErrorApiConfig.instance to its own
                // ErrorReportingApi.
                CrashApiInitializer apiInitializer = new CrashApiInitializer(1);
                ErrorReportingApi errorApi = new ErrorReportingApi(appServices, api, apiInitializer);
                // The recorder comes from RecorderRegistry.defaultInstance, the same registry
                // RecorderContextProvider reads.
                MetricsRecorder recorder = RecorderRegistry.defaultInstance.getRecorder();
                CrashReporter reporter = new CrashReporter(filters, errorApi, recorder);
                return new CrashHandler(reporter);
            case 1:
                return qc0.e();
            default:
                return xq.d();
        }
    }
}
