/*
 * A Volley POST request carrying one batch of Actions for a single endpoint, with form parameters
 * and headers supplied by the caller. The response body is base64-decoded and handed to the
 * ResponseParser. On success the parsed Response gets the round-trip duration and the originating
 * actions, and goes first to the handler collection, then to each action's listener. Any failure
 * reports REQUEST_FAILED to every listener in the batch.
 */
package com.zalvebex.api;

import android.util.Base64;

import com.zalvebex.FuseError;
import com.zalvebex.api.parser.ResponseParser;
import com.zalvebex.log.FuseLog;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.DefaultRetryPolicy;
import com.mopub.volley.NetworkResponse;
import com.mopub.volley.VolleyError;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request extends com.mopub.volley.Request<Response> {
    private static final String TAG = "Request";

    private final HashMap<String, String> data;
    private final HashMap<String, String> headers;
    private final ResponseParser responseParser;
    private final List<Action> actions;
    private final ResponseHandlerCollection responseHandlerCollection;
    private final Long queuedTime;

    public Request(String url, HashMap<String, String> data, HashMap<String, String> headers, List<Action> actions,
                   ResponseParser responseParser, ResponseHandlerCollection responseHandlerCollection) {
        // A null error listener is passed, which works because deliverError is overridden below.
        super(Method.POST, url, null);

        this.data = data;
        this.headers = headers;
        this.responseParser = responseParser;

        // Instruct Request to fetch a fresh response and keep up to date using new data
        setShouldCache(false);

        this.actions = actions;

        // Disable request retries
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));

        this.responseHandlerCollection = responseHandlerCollection;

        // Taken at construction, so the duration set in parseNetworkResponse also includes time
        // spent waiting in the Volley queue.
        this.queuedTime = new Date().getTime();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return data;
    }

    @Override
    protected com.mopub.volley.Response<Response> parseNetworkResponse(NetworkResponse networkResponse) {
        // The bytes are turned into text with the platform default charset before decoding.
        String base64EncodedResponse = new String(networkResponse.data);

        // Attempt to decipher the base64 response from the server
        String responseContent = "";
        try {
            responseContent = new String(Base64.decode(base64EncodedResponse, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            FuseLog.e(TAG, "Could not parse base64");
            // Malformed base64 becomes a VolleyError, which ends in deliverError and
            // REQUEST_FAILED for every action.
            return com.mopub.volley.Response.error(new VolleyError(e));
        }

        // Parse the XML into a Response object
        com.mopub.volley.Response<Response> volleyResponse = null;
        try {
            Response fuseApiResponse = responseParser.parseResponse(responseContent);
            fuseApiResponse.setRequestDuration(new Date().getTime() - queuedTime);
            fuseApiResponse.setRequestActions(actions);
            // A null cache entry is passed because caching is disabled for this request.
            volleyResponse = com.mopub.volley.Response.success(fuseApiResponse, null);
        } catch (ResponseParser.ResponseParsingException e) {
            FuseLog.e(TAG, "Error parsing XML", e);
            volleyResponse = com.mopub.volley.Response.error(new VolleyError(e));
        }

        return volleyResponse;
    }

    @Override
    protected void deliverResponse(Response response) {
        // Handlers see the response before any action listener is called.
        responseHandlerCollection.handleResponse(response);

        // Give the Actions that triggered this Request a chance to respond to the server response
        for(Action action : actions) {
            if (action.listener != null) {
                action.listener.onActionRequestCompleted(response);
            }
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        //If the request fails then notify the listener and return to the caller.
        for(Action action : actions) {
            if (action.listener != null) {
                // The Volley error is not inspected, so timeouts, HTTP errors and parse failures
                // all arrive as REQUEST_FAILED.
                action.listener.onActionRequestFailed(FuseError.REQUEST_FAILED);
            }
        }
    }


}
