/*
 * Produces a GetAdAssetLoader by passing the Context resolved from the captured registry to
 * provideGetAdCacheAssetLoader in GetAdAssetLoaderKt.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.ads.adplayer.GetAdAssetLoader;
import com.unity3d.ads.adplayer.GetAdAssetLoaderKt;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$168 extends Lambda implements Function0<GetAdAssetLoader> {
    /**
     * The registry is queried only inside invoke, so it needs the Context entry only by the time
     * invoke is called.
     */
    final ServicesRegistry $this_apply;

    public ServiceProvider$initialize$1$168(ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final GetAdAssetLoader invoke() {
        // Each call does a new lookup and a new provider call. Whether callers share one loader
        // depends on the registry and the provider.
        return GetAdAssetLoaderKt.provideGetAdCacheAssetLoader((Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))));
    }
}
