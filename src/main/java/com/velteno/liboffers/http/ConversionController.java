package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

/**
 * Reports conversions to the conversion server. Each call blocks and fills its container before
 * it returns; failures go into the container, not out as exceptions.
 */
public interface ConversionController {

    /**
     * This app started for the user with this advertising id. The result is the conversion that
     * brought the user here, or null when there is none.
     */
    void postStartEvent(CallbackContainer<ConversionResponse> result, String advertisingId, String appName);

    /** The user with this advertising id opened the store page of targetBundleId from this app. */
    void postStoreEvent(CallbackContainer<String> result, String advertisingId, String appName, String targetBundleId);
}
