/*
 * Hands out the webview event sender held by SharedInstances. It captures no registry or module,
 * so the single static INSTANCE can serve every caller.
 */
package com.unity3d.services.core.di;

import com.unity3d.services.core.webview.bridge.IEventSender;
import com.unity3d.services.core.webview.bridge.SharedInstances;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceProvider$initialize$1$171 extends Lambda implements Function0<IEventSender> {
    public static final ServiceProvider$initialize$1$171 INSTANCE = new ServiceProvider$initialize$1$171();

    public ServiceProvider$initialize$1$171() {
        super(0);
    }

    @Override
    @NotNull
    public final IEventSender invoke() {
        // Reads SharedInstances at call time instead of keeping a sender in this object.
        return SharedInstances.INSTANCE.getWebViewEventSender();
    }
}
