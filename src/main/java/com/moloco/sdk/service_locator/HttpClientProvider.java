/*
 * Creates the web client from an HttpClientConfig holding device and app info, both obtained by
 * invoking the services in ServiceRegistry; TransportLocator.httpHolder wraps the result.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.http.HttpClientConfig;
import com.moloco.sdk.internal.services.AppInfo;
import com.moloco.sdk.internal.services.DeviceInfo;

import unnamed.Initializer;
import unnamed.WebClients;

public final class HttpClientProvider implements Initializer {

    @Override
    public final Object invoke() {
        DeviceInfo deviceInfo = ServiceRegistry.getDeviceInfoService().invoke();
        AppInfo appInfo = ServiceRegistry.getAppInfoService().invoke();
        return WebClients.create(new HttpClientConfig(deviceInfo, appInfo));
    }
}
