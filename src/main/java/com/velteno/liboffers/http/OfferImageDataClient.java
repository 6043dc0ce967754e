package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

public interface OfferImageDataClient {

    /**
     * Fetches the offer's image and reports the result through handler.downloadFinished.
     */
    void downloadImageDataForOffer(Offer offerIn, OfferImageDataClient$OfferImageDataClientResultHandler handler);


}
