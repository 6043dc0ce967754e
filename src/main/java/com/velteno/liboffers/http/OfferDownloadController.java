package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Fetches the offer feed for a store, then each offer's image, and tells a listener.
 */
public interface OfferDownloadController {

    interface OfferDownloadControllerListener {

        /** The feed arrived with this config; null after each image that arrived. */
        void OfferDataUpdatedWithConfig(OfferConfig config);

        void OfferDownloadControllerFailed(String reason);

        /** An offer whose image has arrived. */
        void OfferDownloaded(Offer offer);
    }

    void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

    /** The config of the feed loaded, or null before one is. */
    OfferConfig getCurrentOfferConfig();
}
