/*
 * Assembles the DeviceInfoRepository from three device-info data sources (static, dynamic and
 * privacy) plus the SessionRepository. All four are resolved by type from the registry and passed
 * to AndroidDeviceInfoRepository.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource;
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource;
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource;
import com.unity3d.ads.core.data.repository.AndroidDeviceInfoRepository;
import com.unity3d.ads.core.data.repository.DeviceInfoRepository;
import com.unity3d.ads.core.data.repository.SessionRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$62 extends Lambda implements Function0<DeviceInfoRepository> {
    /**
     * Shared registry that supplies all four dependencies on each invoke.
     */
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$62(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final DeviceInfoRepository invoke() {
        // Every argument has a distinct type, so a misplaced argument would not compile, unlike
        // the same-typed named lookups elsewhere in this package. Lookups run in constructor
        // order, and any lookup that throws aborts construction before the repository exists.
        return new AndroidDeviceInfoRepository((StaticDeviceInfoDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(StaticDeviceInfoDataSource.class))), (DynamicDeviceInfoDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(DynamicDeviceInfoDataSource.class))), (PrivacyDeviceInfoDataSource) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(PrivacyDeviceInfoDataSource.class))), (SessionRepository) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(SessionRepository.class))));
    }
}
