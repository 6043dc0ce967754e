package com.velteno.liboffers.gui.interaction.gestures;

/** Receives the gestures recognised on a node. */
public interface GestureEvents {
    void gestureRecognized(GestureRecognizer recognizer);
}
