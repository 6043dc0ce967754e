package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

/**
 * Slides the bubble off the right edge of the screen at SPEED pixels a second, then closes it.
 * x runs to the right in both renderers' coordinates.
 */
public class BubbleNodeStateSwipeOffRight extends BubbleNodeStateImpl {
    private static final float SPEED = 1000.0f;

    public BubbleNodeStateSwipeOffRight(SceneNode owner) {
        super(owner);
    }

    @Override
    public String update(double delta, double degreesDelta) {
        PointF position = owner().position();
        float x = position.x + SPEED * (float) delta;
        owner().setPosition(new PointF(x, position.y));
        boolean offscreen = x - owner().radius() > DeviceUtils.screenbounds(owner().getContext()).right;
        return offscreen ? "close" : null;
    }
}
