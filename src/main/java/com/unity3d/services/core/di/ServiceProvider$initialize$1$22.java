/*
 * Wraps the DataStore registered as "glinfo.pb" in a ByteStringDataSource through the module's
 * one-argument glInfoDataStore overload.
 */
package com.unity3d.services.core.di;

import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$22 extends Lambda implements Function0<ByteStringDataSource> {
    final ServicesRegistry $this_apply;
    /**
     * This module supplies the DataStore-taking glInfoDataStore overload, separate from the
     * three-argument version that builds the store.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$22(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final ByteStringDataSource invoke() {
        // The lookup and cast run on every invoke. A non-DataStore entry under this key throws
        // ClassCastException here.
        return this.$this_run.glInfoDataStore((DataStore) this.$this_apply.resolveService(new ServiceKey("glinfo.pb", Reflection.getOrCreateKotlinClass(DataStore.class))));
    }
}
