/*
 * Delegates SDKMetricsSender creation to the captured UnityAdsModule rather than the registry, so
 * whatever sdkMetrics() returns is passed through unchanged.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.request.metrics.SDKMetricsSender;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$6 extends Lambda implements Function0<SDKMetricsSender> {
    /**
     * Module that owns the metrics factory method, held for every invoke.
     */
    final /* synthetic */ UnityAdsModule $module;

    public ServiceProvider$initialize$1$6(UnityAdsModule unityAdsModule) {
        super(0);
        this.$module = unityAdsModule;
    }

    @Override
    @NotNull
    public final SDKMetricsSender invoke() {
        return this.$module.sdkMetrics();
    }
}
