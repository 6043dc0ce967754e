package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

/** A recognised gesture; receivers tell the kinds apart by class. */
public abstract class GestureRecognizer {
    protected final MotionEvent event;

    protected GestureRecognizer(MotionEvent event) {
        this.event = event;
    }
}
