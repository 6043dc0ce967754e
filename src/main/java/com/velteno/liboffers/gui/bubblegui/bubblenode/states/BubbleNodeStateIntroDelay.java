package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

/**
 * Keeps the bubble waiting out of sight for "introDelayTime" seconds, then hands over to the next
 * state, so that released offers come in one after another.
 */
public class BubbleNodeStateIntroDelay extends BubbleNodeStateImpl {
    private double introDelayTime;
    private double waited;
    private String nextState;

    public BubbleNodeStateIntroDelay(SceneNode owner) {
        super(owner);
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    @Override
    public void enter() {
        waited = 0;
    }

    @Override
    public String update(double delta, double degreesDelta) {
        waited += delta;
        return (waited >= introDelayTime) ? nextState : null;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // The GUI puts a Double here, a theme may give a Float.
        Object delay = properties.get("introDelayTime");
        if (delay instanceof Number) {
            introDelayTime = ((Number) delay).doubleValue();
        }
    }
}
