package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.ConversionResponse;

import java.io.IOException;

/** The conversion server's calls: GET conversionTracker/startEvent and conversionTracker/storeEvent. */
public interface ConversionRESTService {

    void initialiseWithURL(String url);

    /** The conversion that led to targetBundleId for this user, or null when there is none. */
    ConversionResponse startEvent(String trackingId, String targetBundleId) throws IOException;

    /** The server's answer as text, "" when empty. */
    String storeEvent(String trackingId, String sourceBundleId, String targetBundleId) throws IOException;
}
