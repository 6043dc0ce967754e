/*
 * Wraps the DataStore registered as "gateway_cache.pb" in a ByteStringDataSource through the
 * captured module's gatewayCacheDataStore.
 */
package com.unity3d.services.core.di;

import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$32 extends Lambda implements Function0<ByteStringDataSource> {
    final ServicesRegistry $this_apply;
    /**
     * This module's gatewayCacheDataStore takes the resolved DataStore and builds the data source.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$32(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final ByteStringDataSource invoke() {
        // The name and class together form the ServiceKey, so "gateway_cache.pb" must match the
        // name under which the DataStore was registered. A wrong type fails at the cast.
        return this.$this_run.gatewayCacheDataStore((DataStore) this.$this_apply.resolveService(new ServiceKey("gateway_cache.pb", Reflection.getOrCreateKotlinClass(DataStore.class))));
    }
}
