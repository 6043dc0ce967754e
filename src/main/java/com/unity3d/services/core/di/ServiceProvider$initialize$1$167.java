/*
 * Builds an InitializeStateNetworkError on demand and hands it the ISDKDispatchers looked up in
 * the captured registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.domain.ISDKDispatchers;
import com.unity3d.services.core.domain.task.InitializeStateNetworkError;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$167 extends Lambda implements Function0<InitializeStateNetworkError> {
    /**
     * This is the only captured state. The registry is read only when invoke runs, never while
     * this object is built.
     */
    final ServicesRegistry $this_apply;

    public ServiceProvider$initialize$1$167(ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final InitializeStateNetworkError invoke() {
        // A fresh lookup and a fresh error object are made on every call. If the registry returns
        // another type under this key, the cast throws ClassCastException before the constructor
        // runs.
        return new InitializeStateNetworkError((ISDKDispatchers) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(ISDKDispatchers.class))));
    }
}
