/*
 * Wraps the DataStore registered as "iap_transaction.pb" in a ByteStringDataSource through the
 * module's one-argument iapTransactionDataStore overload.
 */
package com.unity3d.services.core.di;

import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$25 extends Lambda implements Function0<ByteStringDataSource> {
    final ServicesRegistry $this_apply;
    /**
     * This module has both iapTransactionDataStore overloads, and Java picks this one by the
     * DataStore argument type.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$25(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final ByteStringDataSource invoke() {
        // The name "iap_transaction.pb" must match the name under which the DataStore was
        // registered, because name and class together form the key.
        return this.$this_run.iapTransactionDataStore((DataStore) this.$this_apply.resolveService(new ServiceKey("iap_transaction.pb", Reflection.getOrCreateKotlinClass(DataStore.class))));
    }
}
