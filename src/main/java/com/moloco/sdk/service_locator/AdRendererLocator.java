/*
 * Holds the renderer metrics holder and builds a new AdRendererEnvironment on every call, using
 * the media output from MediaLocator and the error handler from CoreServiceLocator.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.error.ErrorHandler;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererEnvironment;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaOutput;

import org.jetbrains.annotations.NotNull;

import unnamed.LazyValue;

public final class AdRendererLocator {

    @NotNull
    public static final LazyValue rendererHolder = new LazyValue<>(new RecorderContextProvider(0));

    @NotNull
    public static AdRendererEnvironment createRenderer() {
        MediaOutput mediaOutput = MediaLocator.getMediaOutput();
        ErrorHandler errorHandler = CoreServiceLocator.getErrorHandler();
        // Both getClass calls throw NullPointerException if either lookup returned null, so the
        // environment is never built with a null part.
        mediaOutput.getClass();
        errorHandler.getClass();
        return new AdRendererEnvironment(mediaOutput, errorHandler);
    }
}
