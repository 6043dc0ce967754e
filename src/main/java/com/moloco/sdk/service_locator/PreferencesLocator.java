/*
 * Holds the single preferences holder, built by PreferencesProvider and read by
 * BidSessionProvider.
 */
package com.moloco.sdk.service_locator;

import org.jetbrains.annotations.NotNull;

import unnamed.LazyValue;

public final class PreferencesLocator {

    @NotNull
    public static final LazyValue preferencesHolder;

    static {
        preferencesHolder = new LazyValue<>(new PreferencesProvider());
    }

}
