/*
 * Builds a CoroutineScope by handing three registry bindings to the module's initCoroutineScope:
 * the ISDKDispatchers, the exception handler named "sdk" and the job named "public_job". The
 * module decides how they are combined.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.domain.ISDKDispatchers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$7 extends Lambda implements Function0<CoroutineScope> {
    final /* synthetic */ UnityAdsModule $module;
    /**
     * Registry supplying the three inputs; it is read only when invoke runs, alongside the module
     * captured above.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$7(UnityAdsModule unityAdsModule, ServicesRegistry servicesRegistry) {
        super(0);
        this.$module = unityAdsModule;
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final CoroutineScope invoke() {
        // Lookups run in argument order before initCoroutineScope is called, so a missing or
        // mistyped binding throws here and the module is never reached.
        return this.$module.initCoroutineScope((ISDKDispatchers) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(ISDKDispatchers.class))), (CoroutineExceptionHandler) this.$registry.resolveService(new ServiceKey("sdk", Reflection.getOrCreateKotlinClass(CoroutineExceptionHandler.class))), (CompletableJob) this.$registry.resolveService(new ServiceKey("public_job", Reflection.getOrCreateKotlinClass(CompletableJob.class))));
    }
}
