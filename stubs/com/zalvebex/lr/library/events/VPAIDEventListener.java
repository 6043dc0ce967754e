// Stand-in for the video ad SDK's event listener type (renamed com.zalvebex.lr.library).
package com.zalvebex.lr.library.events;

public interface VPAIDEventListener {
    void handleEvent(VPAIDEvent event);
}
