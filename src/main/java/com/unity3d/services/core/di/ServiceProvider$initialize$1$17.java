/*
 * Creates the privacy FSM DataStore by calling privacyFsmDataStore on the captured module. It
 * passes two registry lookups: the Context and the CoroutineDispatcher registered as
 * "io_dispatcher".
 */
package com.unity3d.services.core.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$17 extends Lambda implements Function0<DataStore> {
    final ServicesRegistry $this_apply;
    /**
     * This module's factory method builds the store, while the registry in $this_apply supplies
     * only the arguments.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$17(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final DataStore invoke() {
        // Arguments are resolved left to right, Context first, and both lookups finish before
        // privacyFsmDataStore runs.
        return this.$this_run.privacyFsmDataStore(
                (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))),
                (CoroutineDispatcher) this.$this_apply.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class)))
        );
    }
}
