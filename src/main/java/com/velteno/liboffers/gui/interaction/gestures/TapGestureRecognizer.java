package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

/** A single tap, from the finger's lift. */
public class TapGestureRecognizer extends GestureRecognizer {
    public TapGestureRecognizer(MotionEvent event) {
    }
}
