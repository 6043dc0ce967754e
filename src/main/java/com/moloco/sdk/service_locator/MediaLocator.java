/*
 * Holds the media state and media output holders with typed getters;
 * AdRendererLocator.createRenderer takes its MediaOutput from getMediaOutput.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaOutput;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaState;

import org.jetbrains.annotations.NotNull;

import unnamed.LazyValue;
import unnamed.MediaOutputInitializer;
import unnamed.MediaStateInitializer;

public final class MediaLocator {

    @NotNull
    public static final LazyValue mediaStateHolder;

    @NotNull
    public static final LazyValue mediaOutputHolder;

    static {
        mediaStateHolder = new LazyValue<>(new MediaStateInitializer(1));
        mediaOutputHolder = new LazyValue<>(new MediaOutputInitializer(2));
    }

    @NotNull
    public static MediaOutput getMediaOutput() {
        // The getter casts the untyped holder value, so a provider returning another type fails
        // here with ClassCastException.
        return (MediaOutput) mediaOutputHolder.getValue();
    }

    @NotNull
    public static MediaState getMediaState() {
        return (MediaState) mediaStateHolder.getValue();
    }
}
