/*
 * Supplies a CampaignRepository backed by AndroidCampaignRepository. Its only dependency,
 * GetSharedDataTimestamps, is looked up by type in the registry when invoke runs.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.repository.AndroidCampaignRepository;
import com.unity3d.ads.core.data.repository.CampaignRepository;
import com.unity3d.ads.core.domain.GetSharedDataTimestamps;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$60 extends Lambda implements Function0<CampaignRepository> {
    final /* synthetic */ ServicesRegistry $registry;

    public ServiceProvider$initialize$1$60(ServicesRegistry servicesRegistry) {
        super(0);
        this.$registry = servicesRegistry;
    }

    @Override
    @NotNull
    public final CampaignRepository invoke() {
        // Resolution happens at call time, so GetSharedDataTimestamps must be resolvable when a
        // CampaignRepository is requested, not merely when this factory is built.
        return new AndroidCampaignRepository((GetSharedDataTimestamps) this.$registry.resolveService(new ServiceKey("", Reflection.getOrCreateKotlinClass(GetSharedDataTimestamps.class))));
    }
}
