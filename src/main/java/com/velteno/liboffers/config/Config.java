package com.velteno.liboffers.config;

public class Config {

    /** The SDK target name. */
    public static final String TARGET_NAME = "offers";
    
    /** The API name and version. */
    public static final String OFFERS_API_NAME = "offersapi";
    public static final String OFFERS_API_VERSION = "1.5";
    
    /**
     * This is held in percent-encoded form. The fallback below holds the same address unencoded.
     */
    public static final String OFFERS_SERVER          = "http%3A%2F%2Fpromo-host.example";
    public static final String OFFERS_SERVER_FALLBACK = "http://promo-host.example";
    
    /** The default charset. */
    public static final String DEFAULT_CHARSET = "UTF-8";
    
    /** The SDK version. */
    public static final String SDK_VERSION = "2.4";
    
    /** The SDK build number. */
    public static final String SDK_BUILD_NUMBER = "418";

    /** This is the URL to send conversion data to */
    public static final String CONVERSION_SERVER = "http://tracker-host.example:8080/ConversionTracker/";

    private Config() {}
    
    /** Uses the target name, SDK version and build number to build the SDK string. */
    public static String getSDKString() {
        // With the values above this gives offers-2.4-418.
        return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }
    
    /** Uses the API name and version to build the API string. */
    public static String getOffersAPIString() {
        return OFFERS_API_NAME + "-" + OFFERS_API_VERSION;
    }
    
    /** Uses the API and the SDK string to create a combined string */
    public static String getCombinedSDKAndAPIString() {
        String sdk = getSDKString();
        String api = getOffersAPIString();
        
        // Both parts are lowercased and joined by a comma, e.g. offers-2.4-418,offersapi-1.5.
        return sdk.toLowerCase() + "," + api.toLowerCase();
    }
}
