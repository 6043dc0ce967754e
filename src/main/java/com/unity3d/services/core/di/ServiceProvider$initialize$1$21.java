/*
 * Creates the GL info DataStore by resolving three services from the captured registry and passing
 * them to the module's glInfoDataStore. The services are the Context, the "io_dispatcher"
 * CoroutineDispatcher and the DataMigration keyed "glinfo".
 */
package com.unity3d.services.core.di;

import android.content.Context;

import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataStore;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$21 extends Lambda implements Function0<DataStore> {
    final ServicesRegistry $this_apply;
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$21(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final DataStore invoke() {
        // Lookups run in order (Context, dispatcher, then migration), and all three finish before
        // glInfoDataStore is called.
        Context context = (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class)));
        CoroutineDispatcher coroutineDispatcher = (CoroutineDispatcher) this.$this_apply.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class)));
        // The migration key "glinfo" differs from the "glinfo.pb" key used for the DataStore in
        // the neighbouring factory, so the two names select different entries.
        return this.$this_run.glInfoDataStore(context, coroutineDispatcher, (DataMigration) this.$this_apply.resolveService(new ServiceKey("glinfo", Reflection.getOrCreateKotlinClass(DataMigration.class))));
    }
}
