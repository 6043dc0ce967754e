/*
 * Provides the DiagnosticEventRepository as an AndroidDiagnosticEventRepository driven by a
 * CoroutineTimer resolved from the registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository;
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository;
import com.unity3d.ads.core.utils.CoroutineTimer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$63 extends Lambda implements Function0<DiagnosticEventRepository> {
    /**
     * Registry captured once and reused for every invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$63(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final DiagnosticEventRepository invoke() {
        // The timer is resolved by type only when invoke runs, so each returned repository
        // receives whatever CoroutineTimer the registry yields at that moment.
        return new AndroidDiagnosticEventRepository((CoroutineTimer) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(CoroutineTimer.class))));
    }
}
