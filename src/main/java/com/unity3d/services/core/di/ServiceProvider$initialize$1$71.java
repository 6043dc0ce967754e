/*
 * Builds the ExecuteAdViewerRequest from the registry's HttpClient and the dispatcher bound as
 * "io_dispatcher", wrapped in AndroidExecuteAdViewerRequest.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.domain.AndroidExecuteAdViewerRequest;
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest;
import com.unity3d.services.core.network.core.HttpClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$71 extends Lambda implements Function0<ExecuteAdViewerRequest> {
    /**
     * Registry captured once; both dependencies are resolved again on each invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$71(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final ExecuteAdViewerRequest invoke() {
        // The dispatcher is selected by name among several CoroutineDispatcher bindings, while the
        // HttpClient is taken by type alone. Because the dispatcher is resolved first, a
        // dispatcher failure surfaces before the client is looked up.
        return new AndroidExecuteAdViewerRequest((CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))), (HttpClient) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(HttpClient.class))));
    }
}
