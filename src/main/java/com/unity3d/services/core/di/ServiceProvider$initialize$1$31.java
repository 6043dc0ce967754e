/*
 * Supplies the default NativeConfiguration by delegating to the captured module's
 * defaultNativeConfiguration, and needs nothing from the registry.
 */
package com.unity3d.services.core.di;

import gatewayprotocol.v1.NativeConfigurationOuterClass;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceProvider$initialize$1$31 extends Lambda implements Function0<NativeConfigurationOuterClass.NativeConfiguration> {
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$31(UnityAdsModule unityAdsModule) {
        super(0);
        this.$this_run = unityAdsModule;
    }

    @Override
    @NotNull
    public final NativeConfigurationOuterClass.NativeConfiguration invoke() {
        // The value comes from the module on every invoke, not from any configuration stored in
        // the registry.
        return this.$this_run.defaultNativeConfiguration();
    }
}
