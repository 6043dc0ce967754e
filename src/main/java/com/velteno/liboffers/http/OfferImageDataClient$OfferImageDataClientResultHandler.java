package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

public interface OfferImageDataClient$OfferImageDataClientResultHandler {


    /**
     * flag is the fetch result; offer carries any downloaded bytes.
     */
    public abstract void downloadFinished(boolean flag, Offer offer);

}
