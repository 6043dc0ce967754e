package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;

/**
 * What the offers GUI asks of its session: which offers are ready, which were shown, and what to
 * do when the user picks one.
 */
public interface OfferGuiSession {

    boolean offerDataAvailable();

    /** Whether count offers not yet in displayedOffers are ready, in list order. */
    boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> displayedOffers);

    /** The first ready offer whose id is not in displayedOffers, or null. */
    Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers);

    OfferConfig getOfferConfig();

    int remainingNewOffersToDisplay();

    boolean hasOfferBeenDisplayed(String offerId);

    void activateOfferWithIndex(Offer offer, Integer index);

    void offerWasReleasedWithIndex(Offer offer, Integer index);
}
