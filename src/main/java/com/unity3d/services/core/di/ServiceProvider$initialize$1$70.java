/*
 * Provides the BoldExperimentHandler as an AndroidBoldExperimentHandler that reads the
 * "gateway_cache.pb" byte-string store on the dispatcher bound as "io_dispatcher".
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;
import com.unity3d.ads.core.domain.AndroidBoldExperimentHandler;
import com.unity3d.ads.core.domain.BoldExperimentHandler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$70 extends Lambda implements Function0<BoldExperimentHandler> {
    /**
     * Registry captured at construction and read on each invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$70(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final BoldExperimentHandler invoke() {
        // Both lookups are by name as well as type. The SessionRepository factory passes the same
        // "gateway_cache.pb" key, so both objects are handed whatever the registry returns for
        // that key.
        return new AndroidBoldExperimentHandler((ByteStringDataSource) this.$registry.resolveService(new ServiceKey("gateway_cache.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))));
    }
}
