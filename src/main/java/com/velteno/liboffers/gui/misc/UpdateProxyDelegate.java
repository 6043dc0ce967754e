package com.velteno.liboffers.gui.misc;

/** Called by UpdateProxy once per frame, on the proxy's timer thread. */
public interface UpdateProxyDelegate {
    void doUpdate();
}
