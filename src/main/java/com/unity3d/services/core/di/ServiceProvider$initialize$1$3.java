/*
 * Supplies the default CoroutineDispatcher by delegating straight to the captured module's
 * defaultDispatcher, with no registry involved.
 */
package com.unity3d.services.core.di;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineDispatcher;

final class ServiceProvider$initialize$1$3 extends Lambda implements Function0<CoroutineDispatcher> {
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$3(UnityAdsModule unityAdsModule) {
        super(0);
        this.$this_run = unityAdsModule;
    }

    @Override
    @NotNull
    public final CoroutineDispatcher invoke() {
        // Each invoke calls the module again, so reusing one dispatcher instance depends on
        // defaultDispatcher.
        return this.$this_run.defaultDispatcher();
    }
}
