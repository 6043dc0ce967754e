/*
 * Builds the MeasurementsService by passing the registry's Context and ISDKDispatchers to the
 * captured module's measurementService.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.services.ads.measurements.MeasurementsService;
import com.unity3d.services.core.domain.ISDKDispatchers;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$33 extends Lambda implements Function0<MeasurementsService> {
    /**
     * The registry supplies both arguments and is read only when invoke runs.
     */
    final ServicesRegistry $this_apply;
    /**
     * This module's measurementService builds the service from those arguments.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$33(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final MeasurementsService invoke() {
        // The Context is resolved first, then ISDKDispatchers. Unlike the DataStore factories,
        // dispatching comes from ISDKDispatchers rather than a named CoroutineDispatcher key.
        return this.$this_run.measurementService(
                (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))),
                (ISDKDispatchers) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(ISDKDispatchers.class)))
        );
    }
}
