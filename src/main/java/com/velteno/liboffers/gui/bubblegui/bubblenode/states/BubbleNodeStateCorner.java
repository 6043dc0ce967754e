/*
 * Drives the bubble while it sits in a corner, and must receive parseProperties before enter,
 * because enter calls createEmitter, which reads the emitter class, properties and offsets that
 * parseProperties stores. Each update eases the node's scale toward a sine/cosine wobble around
 * the scale cached on enter, counts down and plays bursts of icon pulses, and returns
 * releaseAction, which stays null until a tap or touch end sets it. Pan gestures move the node and
 * record their delta, and touchesEnded turns that delta into a flick. The emitter node reaches the
 * state through OnNodeAdded, and exit broadcasts "shownextoffer", restores the icon scale and
 * sends that node a zero-duration message.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenegraph.ScenegraphDelegate;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode.EmitterType;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

///------------------------------------------------------------------
///
/// @file BubbleNodeStateCorner.java
///
/// @brief Implements the corner scenegraph node state. Corner state runs a bouncing animation, emitter node and idle icon animation.
///
///-------------------------------------------------------------------
public class BubbleNodeStateCorner extends BubbleNodeStateImpl implements TouchEvents, GestureEvents, ScenegraphDelegate {

    /**
     * Advanced by the update's elapsed value after the wobble is sampled, so the wobble phase lags
     * one update behind.
     */
    private   float     elapsedTime;
    /**
     * Reset to 0.1 on enter and multiplied by 1.5 each update while below 0.9, giving 0.1, 0.15,
     * 0.225, 0.34, 0.51, 0.76, then about 1.14, where it stays.
     */
    private   float     scaleEase;
    private   PointF    baseScale;  // Reference scale (unaffected by wibble)
    private   PointF	panDelta;	// Delta from the last pan gesture
    /**
     * Value update hands back as the next action; null means stay in this state.
     */
    private   String    releaseAction;
    /**
     * Divides the wobble amplitude; at 1 the target scale swings up to ±5 in x and ±3 in y around
     * baseScale.
     */
    private   float     wobbleDamping = 1;
    private   boolean   invertedYAxis = false;
    private   boolean   invertedXAxis;
    private   boolean   panned = false;
    private   boolean   pulseIconEnabled = true;
    /**
     * Value pulseTimer restarts from on enter and after each burst, counted down in the same units
     * as dt.
     */
    private   float     pulseInterval = 5.0f;
    /**
     * Number of |sin| humps per burst, each 11.25 units of pulseAngle long.
     */
    private   int       pulseCount    = 2;
    private   float     offsetX       = 0;
    private   float     offsetY       = 0;
    private   float     pulseTimer;
    private   float     pulseAngle;
    private   boolean   pulseStartPending;
    /**
     * Emitter node handed back through OnNodeAdded, and cleared on exit after it is messaged.
     */
    private   SceneNode addedNode;
    private   String    emitterClass;
    private   HashMap<String, Object> emitterProperties;

    public BubbleNodeStateCorner(SceneNode object) {
        super(object);
    }

    /**
     * Speed is the delta's length times 30, capped at 1000: a delta of (3,4) gives 150, a delta of
     * (30,40) gives 1500, capped to 1000.
     */
    private void applyFlick(PointF delta) {

        // Calculate the flick direction and magnitude
        owner().setDirection(delta);
        float magnitude = FloatMath.sqrt(delta.x * delta.x + delta.y * delta.y);
        magnitude = magnitude * 30;
        owner().setSpeed(Math.min(magnitude, 1000.0f));
    }

    ///
    /// Touch events
    ///

    @Override
    public void touchesBegan(MotionEvent event, View view) {
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {
    }

    // This event just determines if we flicked or tapped.
    // We need to let the GESTURE events move the node.
    @Override
    public void touchesEnded(MotionEvent event, View view) {

        // Set only by a pan gesture, so panDelta is non-null whenever this branch runs.
        if ( panned ) {

            // Both points come from the same event, so the flick is driven by the last pan delta.
            PointF previous = new PointF(event.getX(), event.getY());
            PointF current = new PointF(event.getX(), event.getY());
            float scaleFactor = 0.5f;
            float dx = (previous.x - current.x);
            float dy = (previous.y - current.y);
            if( invertedYAxis ) {
                dy = -dy;
            }
            if( invertedXAxis ) {
                dx = -dx;
            }
            // dx and dy are zero here, so a pan delta of (10,-6) becomes (5,-3) after scaling,
            // moves the node by that amount and flicks it at about 175.
            dx += panDelta.x;
            dy += panDelta.y;

            // Scale the delta and move the node by it
            PointF delta = new PointF(dx, dy);
            delta.x = dx * scaleFactor;
            delta.y = dy * scaleFactor;
            moveBy(delta);

            // Apply the velocity to the node
            applyFlick(delta);

            // release action
            releaseAction = "release";

        }
        else {

            // release action
            releaseAction = "releasewithvelocity";
        }
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
    }

    ///
    /// Gesture events
    ///

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {

        if (gestureRecognizer instanceof TapGestureRecognizer) {
            // Returned by the next update, letting the state machine leave the corner.
            releaseAction = "releasewithvelocity";

        } else if (gestureRecognizer instanceof PanGestureRecognizer) {
            panned = true;
            PanGestureRecognizer pan = (PanGestureRecognizer)gestureRecognizer;

            // Determine the new touch coordinates
            PointF delta = pan.getDelta();
            // The flip is applied to the recognizer's delta object itself before it is stored and
            // used.
            if( invertedYAxis ) {
                delta.y = -delta.y;
            }
            if( invertedXAxis ) {
                delta.x = -delta.x;
            }
            panDelta = delta;

            // Move the offer by the pan delta
            moveBy(delta);
        }
    }

    @Override
    public void enter() {

        // Cleared so an action from an earlier visit is not returned again.
        releaseAction = null;
        panned = false;

        // Cache initial variables
        baseScale = owner().scale();
        elapsedTime = 0;
        scaleEase = 0.1f;

        // The first pulse waits one full interval after entering.
        pulseTimer = pulseInterval;

        // Create the corner highlight emitter
        createEmitter();
        pulseStartPending = true;

    }

    @Override
    public void exit() {

        // Tell API we are done
        Intent displayOffer = new Intent("shownextoffer");
        // Sent through LocalBroadcastManager, so only receivers registered in the same app get it.
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(displayOffer);

        // Reset the icon scale
        BubbleNode bubbleNode = (BubbleNode)owner();
        // Restores the default icon size in case the state is left mid-pulse.
        bubbleNode.setIconScale(owner().radius() * bubbleNode.iconScaleFactor());

        if (addedNode != null) {
            // A zero-duration message to the emitter node; the reference is then dropped so a
            // later exit does not message it twice.
            HashMap<String, Object> params = new HashMap<String, Object>(1);
            params.put("duration", 0.0f);

            addedNode.processMessage(params);
            addedNode = null;
        }

    }

    // Private interface
    private void moveBy(PointF delta) {
        float x = owner().position().x + delta.x;
        float y = owner().position().y + delta.y;
        owner().setPosition(new PointF(x, y));
    }

    @Override
    public String update(double dt, double elapsed) {

        // Update scale
        float s = 5 * FloatMath.sin(elapsedTime * 0.025f);
        // Sampled before elapsedTime advances, so the first update after enter uses phase 0: s = 0
        // and t = 3.
        float t = 3 * FloatMath.cos(elapsedTime * 0.100f);
        elapsedTime += elapsed;

        PointF targetScale = new PointF(baseScale.x + (s/wobbleDamping), baseScale.y + (t/wobbleDamping));
        PointF ease = owner().scale();
        // Moves each axis a scaleEase fraction of the way to the target: current 1.0, target 1.3,
        // ease 0.1 gives 1.03.
        float easedX = ease.x + (targetScale.x - ease.x) * scaleEase;
        float easedY = ease.y + (targetScale.y - ease.y) * scaleEase;
        scaleEase = (scaleEase < 0.9f) ? (scaleEase * 1.5f) : scaleEase;
        owner().setScale(new PointF(easedX, easedY));

        // Pulse the corner icon?
        if ( pulseIconEnabled ) {
            // Once negative, the timer stays negative, so pulseIcon runs every update until a
            // burst finishes and resets it.
            pulseTimer -= dt;
            if ( pulseTimer < 0 ) {
                // Fires once at the start of each burst, not on every update of it.
                if ( pulseStartPending ) {
                    onPulseStart();
                    pulseStartPending = false;
                }
                pulseIcon(dt,elapsed);
            }
        }

        return releaseAction;

    }

    private void pulseIcon(double dt, double elapsed) {

        // Scale the icon
        BubbleNode bubbleNode = (BubbleNode) owner();
        float defaultScale = owner().radius() * bubbleNode.iconScaleFactor();
        // pulseAngle is treated as degrees, so |sin(rad·16)| returns to zero every 11.25; each
        // hump adds at most 4 × the content scale factor to the default icon scale.
        float scale = Math.abs(FloatMath.sin((float) Math.toRadians(pulseAngle)*16.0f)) * 4.0f * DeviceUtils.contentScaleFactor(owner().getContext());
        bubbleNode.setIconScale(scale+defaultScale);

        // Increment our angle, reset the timer if we have finished
        pulseAngle += elapsed;
        // With the default count of 2, a burst ends once pulseAngle reaches 22.5.
        if ( pulseAngle >= (180.0f*pulseCount)/16.0f) {
            pulseTimer = pulseInterval;
            pulseAngle = 0.0f;
            bubbleNode.setIconScale(defaultScale);
            pulseStartPending = true;
        }
    }

    private void onPulseStart() {
    }

    // Scene graph delegate
    @Override
    public void OnNodeAdded(SceneNode node) {
        // createEmitter passes this state as the delegate to Scenegraph.createNode, so the new
        // emitter node arrives here.
        addedNode = node;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {

        // Check if the corner icon can animate at all
        if( properties.containsKey("cornerPulseIconEnabled") ) {
            // Missing keys keep the field defaults; a value of the wrong type throws
            // ClassCastException.
            pulseIconEnabled = (Boolean)properties.get("cornerPulseIconEnabled");
        }
        if( properties.containsKey("cornerPulseIconTimer") ) {
            pulseInterval = (Float)properties.get("cornerPulseIconTimer");
        }
        if( properties.containsKey("cornerPulseIconCount") ) {
            pulseCount = (Integer)properties.get("cornerPulseIconCount");
        }

        // Extract the emitter class
        emitterClass = (String)properties.get("emitterClassName");
        // The emitter class is mandatory, because createEmitter creates the node by this name.
        if ( emitterClass == null || emitterClass.length() == 0 ) {
            throw new IllegalStateException("Unable to obtain emitter class");
        }

        // Create the emitter properties
        emitterProperties = new HashMap<String, Object>(2);
        HashMap<String, Object> objectProperties = new HashMap<String, Object>(2);
        String emitterImage = (String)properties.get("cornerHighlightImage");
        if ( emitterImage != null ) {
            objectProperties.put("image", emitterImage);
        }

        // These entries describe each object the emitter spawns, and are nested under
        // "objectProperties".
        objectProperties.put("identifier", "cornerHighlight");
        objectProperties.put("duration", 1.0f);
        float scaleF = DeviceUtils.contentScaleFactor(owner().getContext());
        // Scaled by the device content scale factor so the highlight is the same physical size on
        // each screen density.
        objectProperties.put("scaleX", 20.0f*scaleF);
        objectProperties.put("scaleY", 20.0f*scaleF);
        objectProperties.put("targetAlphaMult", 0.0f);
        objectProperties.put("scaleFactor", 1.01f);
        objectProperties.put("rotateZ", (float)Math.toRadians(90));
        HashMap<String, String> audioProp = new HashMap<String, String>(2);
        audioProp.put("name", "bubble_highlight");
        audioProp.put("extension", "wav");
        objectProperties.put("audio", audioProp);

        // Store our parent view, if one has been specified
        if ( properties.containsKey("parentview") ) {
            objectProperties.put("parentview", (ViewGroup) properties.get("parentview"));
        }

        emitterProperties.put("objectProperties", objectProperties);

        // Apply an offset to the emitter position
        OffersCorner corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        // Falls back to bottom right when no corner is given.
        if( properties.containsKey("corner") ) {
            corner = (OffersCorner)properties.get("corner");
        }
        // Must run before enter, because createEmitter adds offsetX and offsetY to the node
        // position.
        applyCornerOffset(corner);

        // Apply our emitter properties
        emitterProperties.put("duration", Float.MAX_VALUE);
        // 0.2 per second is one highlight every five seconds, with only one alive at a time.
        emitterProperties.put("numberOfObjectsToEmitPerSecond", 0.2f);
        emitterProperties.put("maximumNumberOfObjectsActive", 1);
        emitterProperties.put("maximumNumberOfObjectsToEmit", 1000);
        // Uses the radius at the time of parsing, not at the time the emitter is created.
        emitterProperties.put("diameter", owner().radius() * 2.0f);
        emitterProperties.put("type", EmitterType.ET_POINT);

    }

    /**
     * Throws NullPointerException if parseProperties has not filled emitterProperties.
     */
    void createEmitter() {

        PointF position = new PointF(0,0);
        position.x = owner().position().x + offsetX;
        // Uses the same Y inversion as pan gestures, so the highlight stays on the intended side.
        if( invertedYAxis ) {
            position.y = owner().position().y - offsetY;
        }
        else {
            position.y = owner().position().y + offsetY;
        }
        emitterProperties.put("position", position);
        emitterProperties.put("rotation", owner().rotation());
        emitterProperties.put("scale", owner().scale());
        Scenegraph.getInstance().createNode(emitterClass, true, emitterProperties, owner().getContext(), this);

    }

    /**
     * x uses sin and y uses cos of the angle: for bottom right (335°) and radius 100 the distance
     * is 80, giving offsetX ≈ -33.8 and offsetY ≈ 72.5.
     */
    private void applyCornerOffset(OffersCorner corner) {

        // Offset the corner highlight
        float angle = 335;
        // Any corner not matched below keeps the bottom-right angle.
        switch ( corner ) {
            case OFFERS_CORNER_BOTTOM_LEFT:
                angle = 25;
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                angle = 335;
                break;
            case OFFERS_CORNER_TOP_LEFT:
                angle = 115;
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                angle = 205;
                break;
        }

        // Convert to radians and place the highlight near the bubble edge
        angle = (float)Math.toRadians(angle);
        float distance = owner().radius() * 0.8f;
        offsetX = FloatMath.sin(angle) * distance;
        offsetY = FloatMath.cos(angle) * distance;

    }

    /**
     * Affects gestures and touch ends received after the call.
     */
    public void setInvertedXAxis( boolean inverted ) {
        invertedXAxis = inverted;
    }

    /**
     * Also changes where createEmitter places the highlight the next time the state is entered.
     */
    public void setInvertedYAxis( boolean inverted ) {
        invertedYAxis = inverted;
    }
}
