package com.velteno.liboffers.gui.interaction;

import android.view.MotionEvent;
import android.view.View;

/** Raw touches of a gesture, passed on to the node (and its state) that the gesture began on. */
public interface TouchEvents {
    void touchesBegan(MotionEvent event, View view);

    void touchesMoved(MotionEvent event, View view);

    void touchesEnded(MotionEvent event, View view);

    void touchesCancelled(MotionEvent event, View view);
}
