/*
 * Supplies an AndroidAdRepository whenever an AdRepository is requested, and needs nothing from
 * the registry.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.repository.AdRepository;
import com.unity3d.ads.core.data.repository.AndroidAdRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$58 extends Lambda implements Function0<AdRepository> {
    /**
     * A shared singleton factory works here because nothing is captured; invoke still returns a
     * new repository each time.
     */
    public static final ServiceProvider$initialize$1$58 INSTANCE = new ServiceProvider$initialize$1$58();

    public ServiceProvider$initialize$1$58() {
        super(0);
    }

    @Override
    @NotNull
    public final AdRepository invoke() {
        return new AndroidAdRepository();
    }
}
