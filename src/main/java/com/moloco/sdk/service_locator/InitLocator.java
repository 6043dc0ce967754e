/*
 * Holds the init-related holders for the init API, its config and the init service that
 * ConfigValueProvider and BidResponseCaptureConfigProvider read settings from.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.internal.SdkConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.InitConfigInitializer;
import unnamed.LazyValue;

public final class InitLocator {

    @NotNull
    public static final InitLocator instance = new InitLocator();

    @NotNull
    public static final LazyValue initHolder = new LazyValue<>(new InitProvider());

    @NotNull
    public static final LazyValue settingsHolder = new LazyValue<>(new InitConfigInitializer(2));

    @NotNull
    public static final LazyValue initSettingsHolder = new LazyValue<>(new InitServiceProvider());

    /**
     * Volatile so a configuration written on one thread is seen by others; it stays null until
     * something stores one.
     */
    @Nullable
    public static volatile SdkConfiguration cachedConfig;

}
