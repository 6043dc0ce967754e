/*
 * Creates the native configuration DataStore by calling nativeConfigurationDataStore on the
 * captured module. It passes the registry's Context and the dispatcher keyed "io_dispatcher".
 */
package com.unity3d.services.core.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$19 extends Lambda implements Function0<DataStore> {
    /**
     * The registry is read inside invoke for both arguments.
     */
    final ServicesRegistry $this_apply;
    /**
     * This module's Context-and-dispatcher overload of nativeConfigurationDataStore builds the
     * store.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$19(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final DataStore invoke() {
        // The Context is resolved before the dispatcher. Both values are cast, so an entry of the
        // wrong type fails before the module is called.
        return this.$this_run.nativeConfigurationDataStore(
                (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))),
                (CoroutineDispatcher) this.$this_apply.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class)))
        );
    }
}
