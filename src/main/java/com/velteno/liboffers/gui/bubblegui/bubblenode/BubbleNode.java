package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.Intent;
import android.graphics.PointF;

/**
 * An offer bubble. The offer broadcasts reach it through BubbleNodeBroadcastReceiver; each method
 * acts only when the intent's "ownerhashcode" is the bubble's own.
 */
public interface BubbleNode {
    void activateOffer(Intent intent);

    void closeOffer(Intent intent);

    void removeNode(Intent intent);

    void offerReleased(Intent intent);

    void setIconOffset(PointF iconOffset);

    /** Sets the icon's size in pixels (radius times iconScaleFactor at rest). */
    void setIconScale(float iconScale);

    float iconScaleFactor();

    /** The speed the bubble eases back to while floating. */
    float targetSpeed();
}
