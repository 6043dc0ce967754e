package com.velteno.liboffers;

/**
 * Callbacks from a session to the host app.
 */
public interface OfferSessionListener {

    /** The offers UI is about to take over the screen: the host may pause its own drawing. */
    void pauseDrawing();

    /** The offers UI has given the screen back: the host may draw again. */
    void restartDrawing();

    /** An offer was released from the corner and floats over the host. */
    void offersReleased();

    /** The floating offers were closed. */
    void offersClosed();
}
