/*
 * Releases a bubble: enter broadcasts "offerreleased" with the owner's hash and release type
 * "cornerTap", and update moves the node one step along its velocity before requesting "floating",
 * so the state lasts a single frame.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeStateRelease extends BubbleNodeStateImpl
{
    public BubbleNodeStateRelease(SceneNode owner)
    {
        super(owner);
    }
    
    @Override
    public String update(double delta, double degreesDelta)
    {
        PointF position = owner().position();
        PointF velocity = owner().velocity();
        
        float x = position.x + (velocity.x * (float)delta);
        float y = position.y + (velocity.y * (float)delta);
        owner().setPosition(new PointF(x, y));
        
        // The state changes back after this first step.
        return "floating";
    }
    
    @Override
    public void enter()
    {
        // Broadcast the offer should be released.
        Intent intent = new Intent("offerreleased");
        intent.putExtra("ownerhashcode", owner().hashCode());
        intent.putExtra("releaseType", "cornerTap");
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }
}
