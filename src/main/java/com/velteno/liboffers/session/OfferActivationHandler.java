/*
 * Declares how an offer is opened. A caller can ask whether an open-URL dialog is needed, activate
 * the offer with extra parameters, and attach an analytics poster.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;

import java.util.HashMap;

public interface OfferActivationHandler {

    enum DialogType {
        DIALOG_TYPE_NOT_REQUIRED,
        DIALOG_TYPE_OPEN_URL
    }


    public void activateOffer(Offer offer, HashMap<String,Object> params);

    public DialogType isDialogRequiredForOffer(Offer offer);

    public void setAnalyticsPoster(AnalyticsPoster analyticsPoster);

}
