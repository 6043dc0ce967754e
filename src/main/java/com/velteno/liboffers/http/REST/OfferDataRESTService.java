package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.OfferDataContainer;

import java.io.IOException;

/** The offers server's feed call: GET offers/offersfeed, the request details in headers. */
public interface OfferDataRESTService {

    void initialiseWithURL(String url);

    /** countrycode may be null and is then not sent. Never returns null. */
    OfferDataContainer downloadOfferData(String uname, String userid, String bundleid, String countrycode,
            String screensize, String sdk, String storetype) throws IOException;
}
