package com.velteno.liboffers.gui.bubblegui.ui;

/**
 * The view a BubbleViewController draws its bubbles into. A host layout may hold one under the id
 * VeltenoBubbleView; otherwise the controller makes its own.
 */
public interface BubbleView {
}
