package com.velteno.liboffers.gui.renderer;

/** Told when a view controller's cleanup has finished. */
public interface ViewControllerDelegate {
    void onViewControllerCleanupComplete();
}
