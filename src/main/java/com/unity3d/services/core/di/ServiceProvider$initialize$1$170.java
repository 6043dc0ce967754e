/*
 * Supplies a CoroutineTimer as a new CommonCoroutineTimer, built on the dispatcher keyed
 * "default_dispatcher" in the captured registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.utils.CommonCoroutineTimer;
import com.unity3d.ads.core.utils.CoroutineTimer;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$170 extends Lambda implements Function0<CoroutineTimer> {
    /**
     * This is the only captured state; a new timer is created on every invoke.
     */
    final ServicesRegistry $this_apply;

    public ServiceProvider$initialize$1$170(ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final CoroutineTimer invoke() {
        // The key is "default_dispatcher", not the "io_dispatcher" used by the DataStore
        // factories. Changing the name changes which dispatcher the timer receives.
        return new CommonCoroutineTimer((CoroutineDispatcher) this.$this_apply.resolveService(new ServiceKey("default_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))));
    }
}
