/*
 * Creates the CacheRepository by resolving an IO dispatcher, two CacheDataSource bindings and an
 * Android Context from the registry, then handing them to AndroidCacheRepository.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.ads.core.data.datasource.CacheDataSource;
import com.unity3d.ads.core.data.repository.AndroidCacheRepository;
import com.unity3d.ads.core.data.repository.CacheRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$59 extends Lambda implements Function0<CacheRepository> {
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$59(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final CacheRepository invoke() {
        // The two CacheDataSource lookups differ only by name, "local" then "remote", so their
        // order must match the constructor's parameter order. Because both share one type, a swap
        // would still compile and quietly exchange the sources. The dispatcher is the one bound as
        // "io_dispatcher".
        return new AndroidCacheRepository((CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))), (CacheDataSource) this.$registry.resolveService(new ServiceKey("local", Reflection.getOrCreateKotlinClass(CacheDataSource.class))), (CacheDataSource) this.$registry.resolveService(new ServiceKey("remote", Reflection.getOrCreateKotlinClass(CacheDataSource.class))), (Context) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))));
    }
}
