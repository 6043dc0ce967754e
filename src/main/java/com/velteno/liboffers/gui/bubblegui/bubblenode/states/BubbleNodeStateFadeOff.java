package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Fades the bubble out where it is, over FADE_TIME seconds, then closes it. Entered when the
 * floating offers are dismissed.
 */
public class BubbleNodeStateFadeOff extends BubbleNodeStateImpl {
    private static final float FADE_TIME = 0.5f;

    public BubbleNodeStateFadeOff(SceneNode owner) {
        super(owner);
    }

    @Override
    public String update(double delta, double degreesDelta) {
        float alpha = Math.max(0.0f, owner().alphaMultiplier() - (float) delta / FADE_TIME);
        owner().setAlphaMultiplier(alpha);
        return (alpha <= 0.0f) ? "close" : null;
    }
}
