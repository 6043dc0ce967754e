package com.velteno.liboffers.partnerapi;

/** Told when the GUI's deactivation transition has finished. */
public interface OfferGuiDeactivateListener {

    void deactivateUIComplete();
}
