/*
 * Runnable queued by updateBubbleViewForOffer so bubble-node creation and display telemetry run on
 * the GL thread.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

class UpdateBubbleViewTask
    implements Runnable
{

    @Override
    public void run()
    {
        controller.updateBubbleViewForOfferOnGlThread(offer, map);
    }

    private final Offer offer;
    /**
     * Stored as passed; the GL-thread method adds offerData, index and emitterClassName entries to
     * it.
     */
    private final HashMap<String, Object> map;
    private final BubbleViewControllerOpenGLImpl controller;

    UpdateBubbleViewTask(Offer offer, HashMap<String, Object> map, BubbleViewControllerOpenGLImpl controller)
    {
        this.offer = offer;
        this.map = map;
        this.controller = controller;
    }
}
