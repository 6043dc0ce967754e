/*
 * Handles a bubble that has been popped. enter spawns a single splash emitter through the
 * Scenegraph at the node's position, rotation and scale, then broadcasts "activateoffer" with the
 * owner's hash. update never asks for another state, and exit broadcasts
 * offerActivationTransactionEnd, which floating nodes use to allow tap pops again. parseProperties
 * must run before enter, because spawnEmitter writes into the map it builds.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.view.ViewGroup;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode.EmitterType;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeStatePop extends BubbleNodeStateImpl
{
    private Offer offer;
    private HashMap<String, Object> emitterProperties;
    
    private String emitterClassName;
    
    public BubbleNodeStatePop(SceneNode owner)
    {
        super(owner);
    }
    
    private void resetState()
    {
    }
    
    @Override
    public void enter()
    {
        resetState();
        spawnEmitter();
        broadcastActivation();
    }
    
    @Override
    public String update(double delta, double degreesDelta)
    {
        return null;
    }
    
    @Override
    public void exit()
    {
        broadcastTransactionEnd();
    }
    
    @Override
    public void parseProperties(HashMap<String, Object> stateData)
    {
        // The outer map configures the emitter, and the inner map configures each emitted object.
        emitterProperties = new HashMap<String, Object>(2);
        HashMap<String, Object> properties = new HashMap<String, Object>(2);
        
        // Get the emitter class to create.
        emitterClassName = (String)stateData.get("emitterClassName");
        // A missing or empty emitter class name stops the state from being configured at all.
        if(emitterClassName == null || emitterClassName.length() == 0)
        {
            throw new IllegalStateException("Unable to obtain emitter class");
        }
        
        // See if a custom splash image path has been set:
        Object oSplashPath = stateData.get("popSplashImage");
        if(oSplashPath != null && oSplashPath instanceof String)
        {
            properties.put("image", oSplashPath);
        }
        
        // Sizes scale with the device content factor; for example, a factor of 2 gives a 200 × 200
        // splash.
        float dip = DeviceUtils.contentScaleFactor(owner().getContext());
        properties.put("identifier", "POP");
        properties.put("duration", 0.35f);
        properties.put("speed", 0.0f);
        properties.put("scaleX", 100.0f * dip);
        properties.put("scaleY", 100.0f * dip);
        properties.put("targetAlphaMult", 0.0f);
        properties.put("scaleFactor", 1.03f);
        
        // The parent view is passed to the emitted object only when the state data supplies one.
        if(stateData.containsKey("parentview"))
        {
            final ViewGroup parent = (ViewGroup)stateData.get("parentview");
            properties.put("parentview", parent);
        }
        
        emitterProperties.put("objectProperties", properties);
        emitterProperties.put("duration", 2.0f);
        // A rate of 1000 per second, capped at one active and one total object, emits a single
        // splash at once.
        emitterProperties.put("numberOfObjectsToEmitPerSecond", 1000.0f);
        
        emitterProperties.put("maximumNumberOfObjectsActive", 1);
        
        emitterProperties.put("maximumNumberOfObjectsToEmit", 1);
        // The diameter uses the radius at parse time, while position, rotation and scale are read
        // when the state is entered.
        emitterProperties.put("diameter", owner().radius() * 2.0f);
        emitterProperties.put("type", EmitterType.ET_POINT);
    }
    
    /**
     * Sets the offer model that has popped.
     *
     * @param offer The offer that has popped.
     */
    public void setOffer(final Offer offer)
    {
        this.offer = offer;
    }

    private void spawnEmitter()
    {
        // These values are written into the shared map on each enter, overwriting those from any
        // earlier pop.
        emitterProperties.put("position", owner().position());
        emitterProperties.put("rotation", owner().rotation());
        emitterProperties.put("scale", owner().scale());
        Scenegraph scenegraph = Scenegraph.getInstance();
        scenegraph.createNode(emitterClassName, true, emitterProperties, owner().getContext());
    }
    
    private void broadcastActivation()
    {
        Intent intent = new Intent("activateoffer");
        intent.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }
    
    private void broadcastTransactionEnd()
    {
        Intent transactionEnd = new Intent("offerActivationTransactionEnd");
        // The same hash as the activation broadcast lets listeners pair the end with the node that
        // began the transaction.
        transactionEnd.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(transactionEnd);
    }
}
