package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.HashMap;

/**
 * The view that shows the offers as bubbles over an activity: it makes a bubble per released
 * offer, the corner badge, and the background layer while offers float.
 */
public interface BubbleViewController {
    void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties);

    void updateBadgeNotification(HashMap<String, Object> properties);

    void removeBadgeNotification();

    /** Bubbles in the scene plus those asked for and not yet there. */
    int numberOfBubblesActive();

    void parseProperties(HashMap<String, Object> properties);

    void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler);

    void setViewControllerDelegate(ViewControllerDelegate delegate);

    /** Tears the bubbles down; the delegate hears onViewControllerCleanupComplete when done. */
    void cleanup();

    void offerReleased(Intent intent);

    void offerRemoved(Intent intent);

    boolean backgroundLayerEnabled();

    void setBackgroundLayerEnabled(boolean enabled);

    void addBubbleViewFromClass(Class<?> bubbleViewClass);

    void onBubbleViewAdded(BubbleView bubbleView);

    int getVisibility();

    void setVisibility(int visibility);
}
