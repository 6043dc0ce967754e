/*
 * Sends a bubble off with a set speed and a caller-chosen release type. enter applies the parsed
 * releaseSpeed and broadcasts "offerreleased" with the owner's hash and that type. update then
 * moves the node along its velocity each frame, returning null while its center is off screen and
 * "floating" once the center is inside the screen bounds.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeStateReleaseWithVelocity extends BubbleNodeStateImpl
{
    private float releaseSpeed;
    private String releaseType;
    
    public BubbleNodeStateReleaseWithVelocity(SceneNode owner, String releaseType)
    {
        super(owner);
        
        this.releaseType = releaseType;
    }
    
    @Override
    public String update(double delta, double degreesDelta)
    {
        PointF position = owner().position();
        PointF velocity = owner().velocity();
        
        float x = position.x + (velocity.x * (float)delta);
        float y = position.y + (velocity.y * (float)delta);
        owner().setPosition(new PointF(x, y));
        
        // Check that we are on screen.
        RectF bounds = DeviceUtils.screenbounds(owner().getContext());
        
        // Only the center is tested, with strict bounds, so a center at exactly x = 0 still counts
        // as off screen and the node keeps moving.
        boolean onscreen = x > 0 && x < bounds.width()
                && y > 0 && y < bounds.height();
        
        if(onscreen)
        {
            return "floating";
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public void enter()
    {
        // parseProperties must run first, or the speed falls back to the default 0.
        owner().setSpeed(releaseSpeed);
        
        // Broadcast the offer should be released.
        Intent intent = new Intent("offerreleased");
        intent.putExtra("ownerhashcode", owner().hashCode());
        intent.putExtra("releaseType", releaseType);
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }
    
    @Override
    public void parseProperties(HashMap<String, Object> stateData)
    {
        if(stateData.containsKey("releaseSpeed"))
        {
            // The value must be a Float, because the cast would fail on any other type.
            releaseSpeed = (Float)stateData.get("releaseSpeed");
        }
    }
}
