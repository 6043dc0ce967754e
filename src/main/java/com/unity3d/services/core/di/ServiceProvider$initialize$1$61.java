/*
 * Builds a DeveloperConsentRepository by wrapping the DeveloperConsentDataSource found in the
 * registry in an AndroidDeveloperConsentRepository.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource;
import com.unity3d.ads.core.data.repository.AndroidDeveloperConsentRepository;
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$61 extends Lambda implements Function0<DeveloperConsentRepository> {
    /**
     * Registry captured at construction; it is not consulted until invoke is called.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$61(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final DeveloperConsentRepository invoke() {
        // The data source is fetched by type alone and cast. A binding of another type fails with
        // ClassCastException here rather than inside the repository.
        return new AndroidDeveloperConsentRepository((DeveloperConsentDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(DeveloperConsentDataSource.class))));
    }
}
