/*
 * Builds a TransactionEventManager on demand by pulling its seven collaborators out of the
 * ServicesRegistry captured at construction. Each lookup pairs a name with a Kotlin class, so the
 * scope bound as "transaction_scope" and the byte-string store bound as "iap_transaction.pb" are
 * picked out from other bindings of the same type.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;
import com.unity3d.ads.core.data.manager.TransactionEventManager;
import com.unity3d.ads.core.data.repository.TransactionEventRepository;
import com.unity3d.ads.core.domain.SendDiagnosticEvent;
import com.unity3d.ads.core.domain.events.GetTransactionData;
import com.unity3d.ads.core.domain.events.GetTransactionRequest;
import com.unity3d.services.store.StoreMonitor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$57 extends Lambda implements Function0<TransactionEventManager> {
    /**
     * Registry held for the factory's lifetime and queried on every invoke call.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$57(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final TransactionEventManager invoke() {
        // Arguments are resolved left to right in constructor order, so a lookup that throws stops
        // the later ones. Each cast fails if the registered object is not of the requested type,
        // and every call builds a fresh manager.
        return new TransactionEventManager((CoroutineScope) this.$registry.resolveService(new ServiceKey("transaction_scope", Reflection.getOrCreateKotlinClass(CoroutineScope.class))), (StoreMonitor) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(StoreMonitor.class))), (GetTransactionData) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(GetTransactionData.class))), (GetTransactionRequest) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(GetTransactionRequest.class))), (TransactionEventRepository) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(TransactionEventRepository.class))), (ByteStringDataSource) this.$registry.resolveService(new ServiceKey("iap_transaction.pb", Reflection.getOrCreateKotlinClass(ByteStringDataSource.class))), (SendDiagnosticEvent) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(SendDiagnosticEvent.class))));
    }
}
