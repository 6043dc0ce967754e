package com.velteno.liboffers.gui.ui.scenegraph;

/** Told when a node it asked the Scenegraph to create has joined the scene. */
public interface ScenegraphDelegate {
    void OnNodeAdded(SceneNode node);
}
