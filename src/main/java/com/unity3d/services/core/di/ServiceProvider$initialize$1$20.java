/*
 * Wraps the DataStore registered as "native_configuration.pb" in a ByteStringDataSource via the
 * module's one-argument nativeConfigurationDataStore overload.
 */
package com.unity3d.services.core.di;

import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$20 extends Lambda implements Function0<ByteStringDataSource> {
    final ServicesRegistry $this_apply;
    /**
     * This module has both nativeConfigurationDataStore overloads, and this call selects the one
     * taking a DataStore.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$20(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final ByteStringDataSource invoke() {
        // The name and class together form the ServiceKey, so "native_configuration.pb" must match
        // the name under which the DataStore was registered.
        return this.$this_run.nativeConfigurationDataStore((DataStore) this.$this_apply.resolveService(new ServiceKey("native_configuration.pb", Reflection.getOrCreateKotlinClass(DataStore.class))));
    }
}
