/*
 * Builds the TopicsService by passing the registry's Context and ISDKDispatchers to the captured
 * module's topicsService.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.services.ads.topics.TopicsService;
import com.unity3d.services.core.domain.ISDKDispatchers;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$34 extends Lambda implements Function0<TopicsService> {
    /**
     * The registry supplies both arguments and is read only when invoke runs.
     */
    final ServicesRegistry $this_apply;
    /**
     * This module's topicsService builds the service from those arguments.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$34(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final TopicsService invoke() {
        // The Context is resolved first, then ISDKDispatchers. Both casts must succeed before
        // topicsService is called.
        return this.$this_run.topicsService(
                (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))),
                (ISDKDispatchers) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(ISDKDispatchers.class)))
        );
    }
}
