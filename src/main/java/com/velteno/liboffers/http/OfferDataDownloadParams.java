package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;

/**
 * What an offer feed request sends: the server, and the device, app and user it is for.
 */
public class OfferDataDownloadParams {

    public String baseUrl;
    public String sdk;
    public String screenSize;
    public String bundleId;
    public String uname;
    public String userId;
    /** Null until a feed has told the country. */
    public String countryCode;
    /** The store's name as the feed knows it, e.g. "googleplay". */
    public String storeType;

    public void setStoreType(OfferSession.StoreType type) {
        switch (type) {
            case STORE_TYPE_AMAZON:
                storeType = "amazon";
                break;
            case STORE_TYPE_SAMSUNG:
                storeType = "samsung";
                break;
            default:
                storeType = "googleplay";
        }
    }
}
