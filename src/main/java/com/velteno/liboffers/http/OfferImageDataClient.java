package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

public interface OfferImageDataClient {

    public interface OfferImageDataClientResultHandler {


        /**
         * success is the fetch result; offer carries any downloaded bytes.
         */
        public abstract void downloadFinished(boolean success, Offer offer);

    }

    /**
     * Fetches the offer's image and reports the result through handler.downloadFinished.
     */
    void downloadImageDataForOffer(Offer offerIn, OfferImageDataClientResultHandler handler);


}
