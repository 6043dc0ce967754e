package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

/** Offer events the GUI reports for telemetry; index is the offer's place in the list. */
public interface OfferGuiTelemetryHandler {

    void offerWasDisplayedWithIndex(Offer offer, Integer index);

    void offerWasClosedWithIndex(Offer offer, Integer index);

    void offerWasReleasedWithIndex(Offer offer, Integer index);

    void offerWasActivatedWithIndex(Offer offer, Integer index);
}
