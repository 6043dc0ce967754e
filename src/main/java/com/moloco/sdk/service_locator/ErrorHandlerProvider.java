/*
 * For id 0 builds a DefaultErrorHandler from the crash service in CrashLocator and a new
 * ErrorReportingApi over the shared AppServices, the request transport and
 * ErrorApiConfig.instance; other ids take the default branch.
 */
package com.moloco.sdk.service_locator;

import com.ironsource.xg;
import com.moloco.sdk.internal.error.DefaultErrorHandler;
import com.moloco.sdk.internal.error.api.ErrorApiConfig;
import com.moloco.sdk.internal.error.api.ErrorReportingApi;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransportProvider;

import unnamed.Initializer;

public final class ErrorHandlerProvider implements Initializer {
    public final int id;

    public ErrorHandlerProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // getAppServices is called while building the handler, so errorHandlerHolder
                // reaches AppServicesLocator.servicesHolder.
                return new DefaultErrorHandler(CrashLocator.getCrashService(), new ErrorReportingApi(AppServicesLocator.getAppServices(), RequestTransportProvider.get(), ErrorApiConfig.instance));
            default:
                return xg.c();
        }
    }
}
