/*
 * Copies the feed's list when initialised and hands back that copy, so later changes to the
 * caller's list don't reach getOffers.
 */
package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;

/** Keeps the offers in the order the feed gives them. */
public class OrderedListOfferListProvider implements OfferListProvider {

    private List<Offer> offers = new ArrayList<Offer>();

    @Override
    public void initWithOffers(List<Offer> offersIn) {
        // Null input gives an empty list, so getOffers never returns null.
        offers = (offersIn != null) ? new ArrayList<Offer>(offersIn) : new ArrayList<Offer>();
    }

    @Override
    public List<Offer> getOffers() {
        return offers;
    }
}
