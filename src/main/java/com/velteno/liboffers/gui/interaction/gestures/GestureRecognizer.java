package com.velteno.liboffers.gui.interaction.gestures;

/** A recognised gesture; receivers tell the kinds apart by class. */
public abstract class GestureRecognizer {
}
