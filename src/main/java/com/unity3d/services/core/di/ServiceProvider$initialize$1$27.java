/*
 * Builds an AsyncTokenStorage by giving the captured module's asyncTokenStorage the TokenStorage
 * and SDKMetricsSender resolved from the captured registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.ads.token.AsyncTokenStorage;
import com.unity3d.services.ads.token.TokenStorage;
import com.unity3d.services.core.request.metrics.SDKMetricsSender;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$27 extends Lambda implements Function0<AsyncTokenStorage> {
    /**
     * The registry supplies both dependencies and is queried at invoke time only.
     */
    final ServicesRegistry $this_apply;
    /**
     * This module supplies the asyncTokenStorage factory that combines the two dependencies.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$27(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final AsyncTokenStorage invoke() {
        // TokenStorage is resolved before SDKMetricsSender, and both lookups complete before
        // asyncTokenStorage runs. Either cast throws ClassCastException if the registry returns
        // another type.
        return this.$this_run.asyncTokenStorage(
                (TokenStorage) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(TokenStorage.class))),
                (SDKMetricsSender) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(SDKMetricsSender.class)))
        );
    }
}
