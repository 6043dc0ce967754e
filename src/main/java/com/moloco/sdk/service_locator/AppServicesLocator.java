/*
 * Keeps static holders for app-wide services, each wrapping the provider that builds its object,
 * and typed getters that cast the holder values. The holders are created in the static initializer
 * when the class is first used, and providers that call getAppServices, such as the analytics
 * listener, bid session and error handler providers, reach servicesHolder here.
 * createAdRenderContext differs from the getters: it makes a new AdRenderContext from the
 * application context on every call.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.moloco.sdk.internal.InternalBus;
import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.AppServices;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderContext;

import org.jetbrains.annotations.NotNull;

import unnamed.AuxiliaryServiceInitializer;
import unnamed.LazyValue;

public final class AppServicesLocator {

    @NotNull
    public static final LazyValue servicesHolder;

    @NotNull
    public static final LazyValue protoHolder;

    @NotNull
    public static final LazyValue auxiliaryServiceHolder;

    @NotNull
    public static final LazyValue internalHolder;

    @NotNull
    public static final LazyValue activityHolder;

    static {
        // Id 0 picks the DefaultAppServices branch of SimpleServiceProvider; any other id would
        // give an observable Boolean instead.
        servicesHolder = new LazyValue<>(new SimpleServiceProvider(0));
        // Id 0 picks the ProtoConverter branch.
        protoHolder = new LazyValue<>(new ProtoProvider(0));
        auxiliaryServiceHolder = new LazyValue<>(new AuxiliaryServiceInitializer(1));
        internalHolder = new LazyValue<>(new DefaultProvider());
        activityHolder = new LazyValue<>(new ActivityManagerProvider());
    }

    @NotNull
    public static final AppServices getAppServices() {
        return (AppServices) servicesHolder.getValue();
    }

    @NotNull
    public static final InternalBus getInternalBus() {
        return (InternalBus) internalHolder.getValue();
    }

    @NotNull
    public static final AdRenderContext createAdRenderContext() {
        Context context = ApplicationContextProvider.getContext(null);
        return new AdRenderContext(context);
    }
}
