package com.velteno.liboffers.session;

import com.velteno.liboffers.partnerapi.OfferGuiSession;

/** The session as the GUI controller sees it, with the screen hand-over calls. */
public interface OfferGUIControllerDelegate extends OfferGuiSession {

    void guiControllerWillTakeOverScreen();

    void guiControllerWillResignScreen();
}
