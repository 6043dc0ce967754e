/*
 * Supplies a new AndroidTransactionEventRepository whenever a TransactionEventRepository is
 * requested; no registry lookups are needed.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.repository.AndroidTransactionEventRepository;
import com.unity3d.ads.core.data.repository.TransactionEventRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$68 extends Lambda implements Function0<TransactionEventRepository> {
    /**
     * Stateless, so one shared factory serves all requests. The TransactionEventManager factory
     * here asks the registry for a TransactionEventRepository, the type this factory produces.
     */
    public static final ServiceProvider$initialize$1$68 INSTANCE = new ServiceProvider$initialize$1$68();

    public ServiceProvider$initialize$1$68() {
        super(0);
    }

    @Override
    @NotNull
    public final TransactionEventRepository invoke() {
        return new AndroidTransactionEventRepository();
    }
}
