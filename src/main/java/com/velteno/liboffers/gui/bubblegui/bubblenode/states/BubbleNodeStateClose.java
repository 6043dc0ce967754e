package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import android.support.v4.content.LocalBroadcastManager;

///------------------------------------------------------------------
///
/// @file BubbleNodeStateClose.java
///
/// @brief State impl that closes the bubble view.
///
///-------------------------------------------------------------------
public class BubbleNodeStateClose extends BubbleNodeStateImpl {

    public BubbleNodeStateClose(SceneNode object) {
        super(object);
    }

    @Override
    public String update(double dt, double elapsed) {
        return null;    // Nothing for us to do here
    }

    @Override
    public void enter() {
        // Tell API we are done
        Intent closeIntent = new Intent("closeoffer");
        // The receiver can tell which bubble closed from its hash code.
        closeIntent.putExtra("ownerhashcode", owner().hashCode());
        // The close is announced once, on entry; update() then returns null, so this state never
        // leaves by itself.
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(closeIntent);
    }

}
