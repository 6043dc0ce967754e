/*
 * Holds the bid-response store holder and the capturer holder; BidResponseCaptureProvider reads
 * defaultHolder when it builds the capturer.
 */
package com.moloco.sdk.service_locator;

import org.jetbrains.annotations.NotNull;

import unnamed.BidResponseStoreInitializer;
import unnamed.LazyValue;

public final class BidResponseCaptureLocator {

    @NotNull
    public static final LazyValue defaultHolder;

    @NotNull
    public static final LazyValue captureHolder;

    static {
        defaultHolder = new LazyValue<>(new BidResponseStoreInitializer(1));
        captureHolder = new LazyValue<>(new BidResponseCaptureProvider(0));
    }

}
