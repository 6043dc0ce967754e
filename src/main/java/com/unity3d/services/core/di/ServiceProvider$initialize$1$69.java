/*
 * Creates an OperativeEventRepository directly with its no-argument constructor, with no registry
 * access.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.data.repository.OperativeEventRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$69 extends Lambda implements Function0<OperativeEventRepository> {
    /**
     * A single shared factory is valid because nothing is captured; each invoke still yields a
     * distinct repository.
     */
    public static final ServiceProvider$initialize$1$69 INSTANCE = new ServiceProvider$initialize$1$69();

    public ServiceProvider$initialize$1$69() {
        super(0);
    }

    @Override
    @NotNull
    public final OperativeEventRepository invoke() {
        return new OperativeEventRepository();
    }
}
