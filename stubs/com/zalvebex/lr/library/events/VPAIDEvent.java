// Stand-in for the video ad SDK's event type (com.zalvebex.lr.library): the name of
// the VPAID event that an AdView reports.
package com.zalvebex.lr.library.events;

public class VPAIDEvent {
    public final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }
}
