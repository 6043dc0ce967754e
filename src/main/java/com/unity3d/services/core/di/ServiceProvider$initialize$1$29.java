/*
 * Supplies the public JsonStorage by delegating to the captured module's publicJsonStorage, with
 * no registry lookup.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.misc.JsonStorage;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceProvider$initialize$1$29 extends Lambda implements Function0<JsonStorage> {
    final UnityAdsModule $this_run;

    public ServiceProvider$initialize$1$29(UnityAdsModule unityAdsModule) {
        super(0);
        this.$this_run = unityAdsModule;
    }

    @Override
    @NotNull
    public final JsonStorage invoke() {
        // Calls the module on every invoke, so sharing one storage instance is left to
        // publicJsonStorage.
        return this.$this_run.publicJsonStorage();
    }
}
