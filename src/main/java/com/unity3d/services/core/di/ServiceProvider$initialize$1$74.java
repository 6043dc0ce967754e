/*
 * Assembles the Refresh use case from four registry bindings and passes them to AndroidRefresh:
 * the dispatcher named "default_dispatcher", the GetAdDataRefreshRequest, the GetRequestPolicy
 * named "ad_req" and the GatewayClient.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.domain.AndroidRefresh;
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest;
import com.unity3d.ads.core.domain.GetRequestPolicy;
import com.unity3d.ads.core.domain.Refresh;
import com.unity3d.ads.gatewayclient.GatewayClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$74 extends Lambda implements Function0<Refresh> {
    /**
     * Registry captured at construction; every invoke resolves the four dependencies again.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$74(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final Refresh invoke() {
        // Two lookups use names to pick among same-typed bindings: "default_dispatcher" for the
        // dispatcher and "ad_req" for the request policy. Changing either string alters which
        // dispatcher or policy the refresh uses, without any type error.
        return new AndroidRefresh((CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("default_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))), (GetAdDataRefreshRequest) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(GetAdDataRefreshRequest.class))), (GetRequestPolicy) this.$registry.resolveService(new ServiceKey("ad_req", Reflection.getOrCreateKotlinClass(GetRequestPolicy.class))), (GatewayClient) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(GatewayClient.class))));
    }
}
