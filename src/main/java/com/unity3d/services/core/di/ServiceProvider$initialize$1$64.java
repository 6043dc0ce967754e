/*
 * Supplies a LegacyUserConsentRepository by wrapping the registry's LegacyUserConsentDataSource in
 * AndroidLegacyUserConsentRepository.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource;
import com.unity3d.ads.core.data.repository.AndroidLegacyUserConsentRepository;
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$64 extends Lambda implements Function0<LegacyUserConsentRepository> {
    /**
     * Registry captured at construction and read lazily from invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$64(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final LegacyUserConsentRepository invoke() {
        // A single lookup by type. A fresh repository is created on each call, so state held in
        // the repository object itself is not shared with earlier instances.
        return new AndroidLegacyUserConsentRepository((LegacyUserConsentDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(LegacyUserConsentDataSource.class))));
    }
}
