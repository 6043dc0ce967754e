/*
 * Holds the holders for device info, app info, context services, the HTTP service and two registry
 * services, all created in the static initializer, with typed getters for device and app info.
 * HttpClientProvider and ClientConfigProvider call these getters and then invoke the returned
 * service, so both reach the device info holder here.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.acm.http.HttpServiceInitializer;
import com.moloco.sdk.internal.services.AppInfoService;
import com.moloco.sdk.internal.services.DeviceInfoService;

import org.jetbrains.annotations.NotNull;

import unnamed.LazyValue;
import unnamed.RegistryInitializer;

public final class ServiceRegistry {

    @NotNull
    public static final LazyValue deviceInfoServiceHolder;

    @NotNull
    public static final LazyValue appInfoServiceHolder;

    @NotNull
    public static final LazyValue registryServiceHolder;

    @NotNull
    public static final LazyValue contextServiceHolder;

    @NotNull
    public static final LazyValue contextInfoServiceHolder;

    @NotNull
    public static final LazyValue httpClientHolder;

    @NotNull
    public static final LazyValue registryHolder;

    static {
        deviceInfoServiceHolder = new LazyValue<>(new DeviceInfoServiceProvider());
        appInfoServiceHolder = new LazyValue<>(new AppInfoServiceProvider());
        registryServiceHolder = new LazyValue<>(new RegistryServiceProvider(0));
        // Id 0 builds a ContextService; any other id would give a VastTrackingService instead.
        contextServiceHolder = new LazyValue<>(new ContextServiceProvider(0));
        contextInfoServiceHolder = new LazyValue<>(new ContextServiceFactory());
        httpClientHolder = new LazyValue<>(new HttpServiceInitializer(1));
        registryHolder = new LazyValue<>(new RegistryInitializer(2));
    }

    /**
     * Casts the untyped holder value; callers then call invoke on the result to get a DeviceInfo.
     */
    @NotNull
    public static final DeviceInfoService getDeviceInfoService() {
        return (DeviceInfoService) deviceInfoServiceHolder.getValue();
    }

    @NotNull
    public static final AppInfoService getAppInfoService() {
        return (AppInfoService) appInfoServiceHolder.getValue();
    }
}
