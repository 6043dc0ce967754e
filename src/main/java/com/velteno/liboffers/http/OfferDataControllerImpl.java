/*
 * Fetches the offer feed and hands its data to a listener. initWithConfig must run first: it
 * checks the params, picks the REST service (this object when none is given) and sets that
 * service's base address. startDownload then calls the service with the params' fields. It passes
 * the text of any failure to offerDataDownloadFailed; otherwise it reports the container's data,
 * or a failure when that data is null.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the offer feed with HttpURLConnection and reads its JSON with Jackson. It is its own
 * REST service unless initWithConfig is given another.
 */
public class OfferDataControllerImpl implements OfferDataController, OfferDataRESTService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Both are null until initWithConfig sets them.
     */
    private OfferDataDownloadParams params;
    private OfferDataRESTService restService;
    private String url;

    @Override
    public void initWithConfig(OfferDataDownloadParams paramsIn, OfferDataRESTService restServiceIn) {
        // Only baseUrl is checked here.
        if (paramsIn == null || paramsIn.baseUrl == null) {
            throw new IllegalArgumentException("No offer data params");
        }
        this.params = paramsIn;
        // Falling back to this lets the class act as its own REST client, and either way the
        // chosen service gets the base address before startDownload uses it.
        this.restService = (restServiceIn != null) ? restServiceIn : this;
        this.restService.initialiseWithURL(paramsIn.baseUrl);
    }

    @Override
    public void startDownload(OfferDataControllerListener listener) {
        OfferDataContainer container;
        try {
            // restService is null before initWithConfig, so an early call ends in the catch below
            // and the listener hears a failure instead of an exception escaping.
            container = restService.downloadOfferData(params.uname, params.userId, params.bundleId,
                    params.countryCode, params.screenSize, params.sdk, params.storeType);
        } catch (Exception e) {
            listener.offerDataDownloadFailed(e.toString());
            return;
        }
        // downloadOfferData does not return null, but the container's data can be null, and that
        // counts as a failure too.
        if (container.getData() == null) {
            listener.offerDataDownloadFailed("No data in the offer feed");
        } else {
            listener.offerDataDownloaded(container.getData());
        }
    }

    @Override
    public void initialiseWithURL(String urlIn) {
        // Same trailing-slash rule as in the conversion controller, since the feed path is
        // appended directly.
        this.url = urlIn.endsWith("/") ? urlIn : urlIn + "/";
    }

    @Override
    public OfferDataContainer downloadOfferData(String uname, String userid, String bundleid, String countrycode,
            String screensize, String sdk, String storetype) throws IOException {
        // The request details go in headers, not in the query, so the address is just the base
        // plus offers/offersfeed.
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.resolve(url + "offers/offersfeed")).openConnection();
        try {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("x-crystal-uname", uname);
            conn.setRequestProperty("x-crystal-userid", userid);
            conn.setRequestProperty("x-crystal-bundleid", bundleid);
            // While the country is unknown the header is left out entirely rather than sent empty.
            if (countrycode != null) {
                conn.setRequestProperty("x-crystal-countrycode", countrycode);
            }
            conn.setRequestProperty("x-crystal-screensize", screensize);
            conn.setRequestProperty("x-crystal-sdk", sdk);
            conn.setRequestProperty("x-crystal-storetype", storetype);
            OffersLog.d("OfferDataControllerImpl", "Requesting offer data [" + conn.getURL() + "]");
            // Only 200 counts as success here, so a 204 or any other code throws with that code in
            // the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Offer feed answered HTTP " + conn.getResponseCode());
            }
            OfferDataContainer result;
            try (InputStream in = conn.getInputStream()) {
                // Jackson reads straight from the stream; a body of JSON null yields null, which
                // the check below turns into an exception.
                result = MAPPER.readValue(in, OfferDataContainer.class);
            }
            if (result == null) {
                throw new IllegalStateException("Failed to convert downloaded offer data to JSON representation");
            }
            return result;
        } finally {
            // Disconnects on success and on failure alike.
            conn.disconnect();
        }
    }
}
