/*
 * Wraps the DataStore registered as "privacy_fsm.pb" in a ByteStringDataSource through the
 * module's one-argument privacyFsmDataStore overload.
 */
package com.unity3d.services.core.di;

import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$18 extends Lambda implements Function0<ByteStringDataSource> {
    final ServicesRegistry $this_apply;
    /**
     * This module has both privacyFsmDataStore overloads, and Java picks this one by the DataStore
     * argument type.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$18(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final ByteStringDataSource invoke() {
        // The ServiceKey pairs the name "privacy_fsm.pb" with the DataStore class, so a different
        // name would select a different registry entry.
        return this.$this_run.privacyFsmDataStore((DataStore) this.$this_apply.resolveService(new ServiceKey("privacy_fsm.pb", Reflection.getOrCreateKotlinClass(DataStore.class))));
    }
}
