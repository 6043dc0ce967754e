// Stand-in for the video ad SDK's ad view (com.zalvebex.lr.library): a plain placeholder
// view with no video that reports the VPAID events of its calls to the listeners added for them.
package com.zalvebex.lr.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends TextView {
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<>();

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 0, 96));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Loads the ad for the publisher id in LR_PUBLISHER_ID and reports "AdLoaded". */
    public void initAd(Map<String, Object> vars) {
        setText("Video ad " + vars.get("LR_TITLE") + " (publisher " + vars.get("LR_PUBLISHER_ID") + ")");
        fire("AdLoaded");
    }

    public void startAd() {
        fire("AdStarted");
    }

    public void pauseAd() {
        fire("AdPaused");
    }

    public void resumeAd() {
        fire("AdPlaying");
    }

    public void stopAd() {
        fire("AdStopped");
    }

    /** Reports "AdError", as the player does when the ad fails while it plays. */
    public void failAd() {
        fire("AdError");
    }

    private void fire(String type) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            VPAIDEvent event = new VPAIDEvent(type);
            for (VPAIDEventListener listener : new ArrayList<>(list)) {
                listener.handleEvent(event);
            }
        }
    }
}
