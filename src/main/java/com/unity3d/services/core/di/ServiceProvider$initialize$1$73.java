/*
 * Provides HandleOpenUrl as an AndroidHandleOpenUrl built around the Android Context registered in
 * the registry.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import com.unity3d.ads.core.domain.AndroidHandleOpenUrl;
import com.unity3d.ads.core.domain.HandleOpenUrl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$73 extends Lambda implements Function0<HandleOpenUrl> {
    /**
     * Registry held for the factory's lifetime and consulted only inside invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$73(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final HandleOpenUrl invoke() {
        // The Context is fetched by type when invoke runs; the cache repository factory in this
        // package resolves the same Context key.
        return new AndroidHandleOpenUrl((Context) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))));
    }
}
