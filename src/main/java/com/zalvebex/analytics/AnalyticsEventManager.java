/*
 * Checks analytics and purchase events from the game and forwards them to the API. The
 * registerEvent methods return FuseError.NONE when a call was issued and BAD_DATA when input was
 * rejected before any request. Purchase registration is the only path that listens for the server
 * reply, turning it into a purchaseVerification callback on the SDK listener. Metric maps are
 * flattened to JSON objects whose values are all strings.
 */
package com.zalvebex.analytics;

import com.zalvebex.FuseError;
import com.zalvebex.FuseSDKListener;
import com.zalvebex.api.API;
import com.zalvebex.api.Action;
import com.zalvebex.api.Response;
import com.zalvebex.data.VerifiedPurchase;
import com.zalvebex.log.FuseLog;
import com.zalvebex.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventManager {

    private static final String TAG = "AnalyticsEventManager";

    private final API mApi;
    private final FuseSDKListener mListener;

    public AnalyticsEventManager(API api, FuseSDKListener listener) {
        mApi = api;
        mListener = listener;
    }

    public void registerInAppPurchase(VerifiedPurchase verifiedPurchase, float dollar, String currencyCode, int quantity) {
        mApi.registerInAppPurchase(
                verifiedPurchase.productId,
                verifiedPurchase.orderId,
                verifiedPurchase.developerPayload,
                verifiedPurchase.purchaseState,
                verifiedPurchase.purchaseTime,
                verifiedPurchase.purchaseToken,
                dollar,
                currencyCode,
                quantity,
                new Action.ActionListener<AnalyticsEventManager>(this) {
                    @Override
                    public void onActionRequestCompleted(AnalyticsEventManager analyticsEventManager, Response response) {
                        // A response with no verification block and a failed request both report
                        // -1 with null ids, so the listener hears back on either outcome.
                        VerifiedPurchase.VerificationResponse verification = response.purchaseVerification;
                        if (verification != null) {
                            mListener.purchaseVerification(
                                    verification.verified,
                                    verification.transactionId,
                                    verification.originalTransactionId);
                        } else {
                            mListener.purchaseVerification(-1, null, null);
                        }
                    }

                    @Override
                    public void onActionRequestFailed(AnalyticsEventManager analyticsEventManager, FuseError error) {
                        mListener.purchaseVerification(-1, null, null);
                    }
                });
    }

    public void registerVirtualGoodsPurchase(int itemId, int itemCount, int singleItemPrice) {
        // A null listener is passed, so the outcome of this request is not reported back.
        mApi.registerVirtualGoodsPurchase(itemId, itemCount, singleItemPrice, null);
    }

    public FuseError registerEvent(String category) {
        FuseError fuseError;
     // A null or empty category is rejected without calling the API.
     if (! StringUtil.isNullOrEmpty(category)) {
            mApi.registerEvent(category, null);
            fuseError = FuseError.NONE;
        } else {
            fuseError = FuseError.BAD_DATA;
        }

        return fuseError;
    }

    public FuseError registerEvent(String category, HashMap<String, String> dimensions) {
        FuseError fuseError;
        // A non-empty category and at least one dimension are both required; a null or empty map
        // gives BAD_DATA.
        if (! StringUtil.isNullOrEmpty(category) && (dimensions != null) && (dimensions.size() != 0)) {
            for (String key : dimensions.keySet()) {
                // Each entry becomes its own event, with the key as action, the value as label and
                // no metrics. The per-entry result is ignored, so for {level=3, mode=""} only the
                // level event is sent while the method still returns NONE.
                registerEvent(category, key, dimensions.get(key), null);
            }
            fuseError = FuseError.NONE;
        } else {
            fuseError =FuseError.BAD_DATA;
        }
        return fuseError;
    }

    public FuseError registerEvent(String category, String action, String label, HashMap<String, Number> metrics) {
        FuseError fuseError;
        if (! StringUtil.isNullOrEmpty(category)
                && ! StringUtil.isNullOrEmpty(action)
                && ! StringUtil.isNullOrEmpty(label)
                && (metrics == null || metrics.size() != 0)) {
            mApi.registerEvent(category, action, label, mapToJsonObject(metrics), null);
            fuseError = FuseError.NONE;
        } else {
            fuseError = FuseError.BAD_DATA;
        }

        return fuseError;
    }

    private JSONObject mapToJsonObject(HashMap<String,Number> values) {

        JSONObject jsonObject;

        if (values == null) {
            jsonObject = null;
        } else {
            jsonObject = new JSONObject();
            try {
                for(String key : values.keySet()) {
                    Number number = values.get(key);
                    // Every number is sent in its string form and a null entry as an empty string,
                    // e.g. {score=10, bonus=null} becomes {"score":"10","bonus":""}.
                    String value  = (number != null) ? number.toString() : "";
                    jsonObject.put(key, value);
                }
            } catch (JSONException e) {
                FuseLog.e(TAG, "mapToJson JSONException", e);
            }

        }

        return jsonObject;
    }

    public FuseError registerEvent(String category, String action, String label, String param, Number value) {
        FuseError fuseError;
        if (! StringUtil.isNullOrEmpty(category)
                && ! StringUtil.isNullOrEmpty(action)
                && ! StringUtil.isNullOrEmpty(label)
                && ! StringUtil.isNullOrEmpty(param)
                && value != null) {
            // The value is turned into a string here, so 2.5 goes out as "2.5".
            mApi.registerEvent(category, action, label, param, String.valueOf(value), null);
            fuseError = FuseError.NONE;
        } else {
            fuseError = FuseError.BAD_DATA;
        }

        return fuseError;
    }

    /**
     * Builds the JSON text by hand, and every value is quoted as a string. For example, {a=1,
     * b=true, c=null} gives {"a":"1","b":"true","c":""}, with order following the map's iteration.
     */
    public String mapToJsonString(HashMap<String, ?> values) {

        String jsonString;

        if (values == null) {
            jsonString = null;
        } else {
            StringBuilder builder = new StringBuilder("{");

            for(String key : values.keySet()) {
                Object value = values.get(key);
                builder.append(JSONObject.quote(key))
                        .append(":")
                        .append(JSONObject.quote(value != null ? value.toString() : ""))
                        .append(",");
            }

            // Strips the comma left by the last entry; an empty map leaves only "{" in the
            // builder, so nothing is removed and the result is "{}".
            if (builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("}");
            jsonString = builder.toString();
        }

        return jsonString;
    }

}
