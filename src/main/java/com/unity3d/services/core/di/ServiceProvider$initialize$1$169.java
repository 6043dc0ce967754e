/*
 * Produces a GetWebViewCacheAssetLoader by handing the registry's Context to
 * provideGetWebViewCacheAssetLoader in GetWebViewAssetLoaderKt.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.ads.adplayer.GetWebViewAssetLoaderKt;
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$169 extends Lambda implements Function0<GetWebViewCacheAssetLoader> {
    /**
     * The registry is captured at construction and consulted only when invoke runs.
     */
    final ServicesRegistry $this_apply;

    public ServiceProvider$initialize$1$169(ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final GetWebViewCacheAssetLoader invoke() {
        // The cast to Context throws ClassCastException if the registry returns another type under
        // this key, so the provider is never reached with a wrong argument.
        return GetWebViewAssetLoaderKt.provideGetWebViewCacheAssetLoader((Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))));
    }
}
