package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/** Puts a feed's offers into the order in which they are shown. */
public interface OfferListProvider {

    void initWithOffers(List<Offer> offers);

    List<Offer> getOffers();
}
