/*
 * Supplies a GetByteStringId implementation, AndroidGenerateByteStringId, created with no
 * dependencies.
 */
package com.unity3d.services.core.di;

import com.unity3d.ads.core.domain.AndroidGenerateByteStringId;
import com.unity3d.ads.core.domain.GetByteStringId;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServiceProvider$initialize$1$72 extends Lambda implements Function0<GetByteStringId> {
    /**
     * Shared stateless factory instance. Invoke still constructs a new generator on each call, so
     * callers cannot rely on two returned objects being the same instance.
     */
    public static final ServiceProvider$initialize$1$72 INSTANCE = new ServiceProvider$initialize$1$72();

    public ServiceProvider$initialize$1$72() {
        super(0);
    }

    @Override
    @NotNull
    public final GetByteStringId invoke() {
        return new AndroidGenerateByteStringId();
    }
}
