/*
 * Declares what an offer overlay must support so a controller can set it up, draw it over an
 * activity, change its pacing and pass along activity lifecycle events. The shown controller calls
 * initialise and then startDrawingOverActivity. It forwards the frame interval and update method
 * setters only while an overlay exists.
 */
package com.velteno.liboffers.partnerapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Interface for OfferGUIController to talk to OfferGui
 */
public interface OfferGui
{

    /**
     * The session argument receives offer queries from the overlay. The shown controller passes
     * itself here, so those queries are relayed to its own owning session.
     */
    public void initialise(final OfferConfig offerConfig, final String userId, final OfferGuiSession session, final OfferGuiTelemetryHandler telemetryHandler);

    public void startDrawingOverActivity(final Activity activity, final OffersCorner corner, OffersFrameInterval interval);

    public void pauseDrawing();

    public void resumeDrawing();

    public void offerDataUpdatedWithConfig(final OfferConfig config);

    /**
     * The shown controller calls this, passing itself as the listener, only when deactivateUI is
     * told the view may not be removed at once.
     */
    public void deactivateUiWithListener(OfferGuiDeactivateListener listener);

    public boolean isUIActive();

    public void removeView();

    public OffersFrameInterval frameInterval();

    public void setFrameInterval(OffersFrameInterval frameInterval);

    public OffersUpdateMethod updateMethod();

    public void setUpdateMethod(OffersUpdateMethod updateMethod);

    public void onPause();

    public void onResume();

    public void onConfigurationChanged (Activity activity, Configuration newConfig);

    public void onSaveInstanceState(Activity activity,Bundle outState);

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
}
