/*
 * Builds a fresh AnalyticsPostController on each getInstance_ call, wiring its fields from the
 * context before the base class fills the poster list. The conversion poster comes from
 * ConversionAnalyticsPoster_.getInstance_, which returns one shared object, so controllers built
 * from different contexts feed the same conversion poster; rebind rewires this object in place.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.utils.UuidUtils_;

public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        initFields();
    }

    private void initFields() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
        uuidUtils = UuidUtils_.getInstance_(context_);
        conversionController = ConversionControllerImpl_.getInstance_(context_);
        conversionPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        googlePoster = GoogleAnalyticsPoster_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        // initPosters runs last because it reads googlePoster, conversionPoster and posterProxy;
        // run earlier, it would put nulls in the list and call setPosterImpls on a null proxy.
        initPosters();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        // Nothing is cached here: each call returns a new controller with its own poster list.
        return new AnalyticsPostController_(context);
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
            ((ConversionControllerImpl_) conversionController).afterSetContentView_();
            ((ConversionAnalyticsPoster_) conversionPoster).afterSetContentView_();
            ((GoogleAnalyticsPoster_) googlePoster).afterSetContentView_();
            ((AnalyticsPosterProxy_) posterProxy).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void rebind(Context context) {
        // Re-running initFields rebuilds the poster list and resets the proxy to an empty list.
        // offerConfig is cleared too, so the next update fills that list again even when its
        // telemetry streams are unchanged.
        context_ = context;
        offerConfig = null;
        initFields();
    }

}
