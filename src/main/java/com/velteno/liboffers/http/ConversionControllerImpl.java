/*
 * Reports start and store events to the conversion server and turns each outcome into a
 * CallbackContainer. Each post method first sets the base address, then runs its REST call, which
 * builds a query path from URL-encoded values and hands it to get. The url field is the state
 * these calls share: the REST methods read it, so initialiseWithURL must run before any of them.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the conversion server (Config.CONVERSION_SERVER) with HttpURLConnection; answers are read
 * with Jackson.
 */
public class ConversionControllerImpl implements ConversionController, ConversionRESTService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Base address, always ending in "/"; get appends the path straight onto it.
     */
    private String url;

    @Override
    public void postStartEvent(CallbackContainer<ConversionResponse> result, String advertisingId, String appName) {
        try {
            // Set again on every post, so the REST call below has a base address even on a fresh
            // instance.
            initialiseWithURL(Config.CONVERSION_SERVER);
            // advertisingId goes out as trackingId and appName as targetBundleId; a null from
            // startEvent (empty body) is stored and still counts as success.
            result.setResult(startEvent(advertisingId, appName));
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            // The text is the exception class and message, e.g. "java.io.IOException: Conversion
            // server answered HTTP 500"; the result is left as it was.
            result.setReason(e.toString());
        }
    }

    @Override
    public void postStoreEvent(CallbackContainer<String> result, String advertisingId, String appName, String targetBundleId) {
        try {
            initialiseWithURL(Config.CONVERSION_SERVER);
            // appName is sent as sourceBundleId; the result is the server's raw text.
            result.setResult(storeEvent(advertisingId, appName, targetBundleId));
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setReason(e.toString());
        }
    }

    @Override
    public void initialiseWithURL(String urlIn) {
        // Adds the slash only when it is missing, so "…/api" becomes "…/api/" and "…/api/" stays
        // as it is.
        this.url = urlIn.endsWith("/") ? urlIn : urlIn + "/";
    }

    @Override
    public ConversionResponse startEvent(String trackingId, String targetBundleId) throws IOException {
        String body = get("conversionTracker/startEvent?trackingId=" + enc(trackingId) + "&targetBundleId=" + enc(targetBundleId));
        // An empty body means no conversion and gives null rather than a Jackson parse error.
        return body.isEmpty() ? null : MAPPER.readValue(body, ConversionResponse.class);
    }

    @Override
    public String storeEvent(String trackingId, String sourceBundleId, String targetBundleId) throws IOException {
        return get("conversionTracker/storeEvent?trackingId=" + enc(trackingId) + "&sourceBundleId=" + enc(sourceBundleId)
                + "&targetBundleId=" + enc(targetBundleId));
    }

    private static String enc(String value) throws IOException {
        // Form encoding turns a space into "+" and "&" into "%26", so a value can't split the
        // query; a null value throws NullPointerException, which the post methods catch.
        return URLEncoder.encode(value, "UTF-8");
    }

    /** The body of a GET on the server path, "" when empty; any answer but 2xx throws. */
    private String get(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.resolve(url + path)).openConnection();
        try {
            OffersLog.d("ConversionControllerImpl", "Conversion request [" + conn.getURL() + "]");
            // getResponseCode sends the request and waits for the answer, so a network failure
            // first throws here.
            int code = conn.getResponseCode();
            // Integer division keeps the first digit: 204 / 100 is 2 and passes, while 301 / 100
            // is 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("Conversion server answered HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at end of stream, and only the n bytes read each time are
                // copied.
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
            }
            // The bytes are decoded only once the whole body is in, so a character split across
            // two chunks stays whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every throw.
            conn.disconnect();
        }
    }
}
