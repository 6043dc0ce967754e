package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

/**
 * A state of a bubble node, run by the node's StateMachine. update returns the name of the state
 * to switch to, or null to stay.
 */
public abstract class BubbleNodeStateImpl {
    private final SceneNode owner;

    public BubbleNodeStateImpl(SceneNode owner) {
        this.owner = owner;
    }

    public SceneNode owner() {
        return owner;
    }

    public void enter() {
    }

    public void exit() {
    }

    /** delta is the frame's time in seconds; degreesDelta the same time in 30 fps frames. */
    public abstract String update(double delta, double degreesDelta);

    /** Reads the state's settings from the node's properties; most states have none. */
    public void parseProperties(HashMap<String, Object> properties) {
    }
}
