package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

/** One step of a drag, from GestureDetector's onScroll. */
public class PanGestureRecognizer extends GestureRecognizer {
    private final float distanceX;
    private final float distanceY;

    public PanGestureRecognizer(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    /**
     * The step as GestureDetector reports it, previous point less current point: a finger moving
     * 5 px right gives x = -5. Receivers flip the axes that their coordinates run the other way.
     * A new point each call, as receivers change it in place.
     */
    public PointF getDelta() {
        return new PointF(distanceX, distanceY);
    }
}
