/*
 * Builds the OpenMeasurementRepository from the dispatcher bound as "main_dispatcher" and the
 * registered OmidManager, passing both to AndroidOpenMeasurementRepository.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.manager.OmidManager;
import com.unity3d.ads.core.data.repository.AndroidOpenMeasurementRepository;
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$66 extends Lambda implements Function0<OpenMeasurementRepository> {
    /**
     * Registry captured at construction and queried on each invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$66(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final OpenMeasurementRepository invoke() {
        // The dispatcher is picked by name from several CoroutineDispatcher bindings; other
        // factories here ask for "io_dispatcher" or "default_dispatcher". Renaming this key
        // changes which dispatcher the repository's work runs on.
        return new AndroidOpenMeasurementRepository((CoroutineDispatcher) this.$registry.resolveService(new ServiceKey("main_dispatcher", Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class))), (OmidManager) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(OmidManager.class))));
    }
}
