/*
 * Builds a VolumeChangeMonitor by passing the VolumeChange service from the captured registry to
 * the module's volumeChangeMonitor.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.device.VolumeChange;
import com.unity3d.services.core.device.VolumeChangeMonitor;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ServiceProvider$initialize$1$28 extends Lambda implements Function0<VolumeChangeMonitor> {
    final ServicesRegistry $this_apply;
    /**
     * This module holds the volumeChangeMonitor factory, while the registry provides only its
     * single argument.
     */
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$28(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$this_run = unityAdsModule;
        this.$this_apply = servicesRegistry;
    }

    @Override
    @NotNull
    public final VolumeChangeMonitor invoke() {
        // Only one dependency is resolved, and a fresh lookup and monitor call happen on every
        // invoke.
        return this.$this_run.volumeChangeMonitor(
                (VolumeChange) this.$this_apply.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(VolumeChange.class)))
        );
    }
}
