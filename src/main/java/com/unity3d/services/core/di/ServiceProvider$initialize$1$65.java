/*
 * Provides the MediationRepository as an AndroidMediationRepository built around the
 * MediationDataSource resolved from the registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.MediationDataSource;
import com.unity3d.ads.core.data.repository.AndroidMediationRepository;
import com.unity3d.ads.core.data.repository.MediationRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$65 extends Lambda implements Function0<MediationRepository> {
    /**
     * Registry held for the factory's lifetime; nothing is resolved until invoke runs.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$65(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final MediationRepository invoke() {
        // The data source lookup runs before construction, so if it throws, no repository is
        // created and the failure propagates to whoever requested the MediationRepository.
        return new AndroidMediationRepository((MediationDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(MediationDataSource.class))));
    }
}
