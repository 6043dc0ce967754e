/*
 * Creates the webview configuration DataStore by passing the registry's Context and its
 * "io_dispatcher" CoroutineDispatcher to the captured module's webViewConfigurationDataStore.
 */
package com.unity3d.services.core.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$26 extends Lambda implements Function0<DataStore> {
    /**
     * The registry supplies the two arguments, and nothing is resolved until invoke runs.
     */
    final ServicesRegistry $this_apply;
    /**
     * This module's webViewConfigurationDataStore builds the store from those arguments.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$26(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final DataStore invoke() {
        // The Context is looked up first, then the dispatcher. Both lookups complete before
        // webViewConfigurationDataStore is called.
        return this.$this_run.webViewConfigurationDataStore(
                (Context) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(Context.class))),
                (CoroutineDispatcher) this.$this_apply.resolveService(new ServiceKey("io_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class)))
        );
    }
}
