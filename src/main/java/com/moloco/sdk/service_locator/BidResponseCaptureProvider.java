/*
 * For id 0 builds a BidResponseCapturer from the shared web client, the store in
 * BidResponseCaptureLocator.defaultHolder and a ConfigValueProvider; id 1 and all other ids take
 * their own branches.
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.fc;
import com.inmobi.media.xg;
import com.moloco.sdk.internal.bidresponsecapture.BidResponseCapturer;
import com.moloco.sdk.internal.bidresponsecapture.BidResponseStore;

import unnamed.Initializer;
import unnamed.WebClient;

public final class BidResponseCaptureProvider implements Initializer {
    public final int id;

    public BidResponseCaptureProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                WebClient httpClient = TransportLocator.getHttpClient();
                BidResponseStore defaultService = (BidResponseStore) BidResponseCaptureLocator.defaultHolder.getValue();
                // The provider object is passed, not its result, so invoke is not run and no init
                // settings are read at this point.
                return new BidResponseCapturer(httpClient, defaultService, new ConfigValueProvider(0));
            case 1:
                return fc.b();
            default:
                return xg.d();
        }
    }
}
