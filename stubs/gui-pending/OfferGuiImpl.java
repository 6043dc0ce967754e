// Stand-in for the bubble GUI (src/main/java/com/velteno/liboffers/gui/OfferGuiImpl.java), which
// is not built yet: it needs the GUI pieces still missing. It is kept out of the package's
// folder so that the real file's <exclude> line does not drop it too; it goes when the real one is
// built. Building it fails, which OfferGUIController reports as "Failed to create Offers GUI": no
// offers UI is shown, and the session carries on without one.
package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

public class OfferGuiImpl implements OfferGui {

    public OfferGuiImpl(Context context) {
        throw new UnsupportedOperationException("The offers bubble GUI is not built yet");
    }

    public void initialise(OfferConfig offerConfig, String userId, OfferGuiSession session, OfferGuiTelemetryHandler telemetryHandler) {}
    public void startDrawingOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval interval) {}
    public void pauseDrawing() {}
    public void resumeDrawing() {}
    public void offerDataUpdatedWithConfig(OfferConfig config) {}
    public void deactivateUiWithListener(OfferGuiDeactivateListener listener) {}
    public boolean isUIActive() { return false; }
    public void removeView() {}
    public OffersFrameInterval frameInterval() { return null; }
    public void setFrameInterval(OffersFrameInterval frameInterval) {}
    public OffersUpdateMethod updateMethod() { return null; }
    public void setUpdateMethod(OffersUpdateMethod updateMethod) {}
    public void onPause() {}
    public void onResume() {}
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
    public void onSaveInstanceState(Activity activity, Bundle outState) {}
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {}
}
