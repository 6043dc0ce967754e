// Stand-in for the video ad SDK's event listener type (com.zalvebex.lr.library).
package com.zalvebex.lr.library.events;

public interface VPAIDEventListener {
    void handleEvent(VPAIDEvent event);
}
