/*
 * Declares the controls a rendering view exposes for driving its per-frame updates: pausing,
 * lifecycle hooks, the update method and the frame interval.
 */
package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;

public interface ViewController {
    OffersFrameInterval frameInterval();

    boolean isPaused();

    void onPause();

    void onResume();

    void setFrameInterval(OffersFrameInterval frameInterval);

    void setPaused(boolean shouldPause);

    void setUpdateMethod(OffersUpdateMethod updateMethod);

    OffersUpdateMethod updateMethod();
}
