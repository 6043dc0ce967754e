/*
 * Shows one offer as a bubble made of up to three OpenGL sprites (icon, bubble shell, optional
 * reflection), whose motion, touch and gesture handling are delegated to a StateMachine built in
 * initialise. Each frame the scene calls update, which first drains a concurrent queue of string
 * events, then advances the state machine, then rebuilds the sprite model matrices from position,
 * scale, rotation and icon offset, and finally adds to the roll. The broadcast callbacks
 * (activate, close, remove, release) act only when the intent's "ownerhashcode" extra equals this
 * object's hashCode, and they queue sprite shutdown or scene removal for update to carry out.
 * initialise must run before update, shutdown and the touch or gesture methods, because they use
 * the state machine without a null check.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStatePop;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateRelease;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateReleaseWithVelocity;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A BubbleNodeOpenGLImpl instance represents an offer on the screen, rendered using OpenGL.
 * Its behaviour (including appearance/disappearance) is driven by a StateMachine of bubble node states.
 *
 */
public class BubbleNodeOpenGLImpl implements BubbleNode, TouchEvents, GestureEvents, SceneNode{

    private Context context;
    /**
     * Bubble centre in scene coordinates where y grows upward: cornerPosition puts the top corners
     * above screenBounds.bottom, and the one-argument hitTest flips y to compare with touches.
     */
    private PointF bubblePosition;
    /**
     * Cruising speed, 30 by default or the "speed" property; update divides the current speed by
     * it to scale the roll.
     */
    private float speedTarget;
    /**
     * Current speed, multiplied by directionVector in velocity().
     */
    private float currentSpeed;
    /**
     * Size times content scale times "sizeScaleFactor", clamped to at least 75; radius() is half
     * of it.
     */
    private float diameter;
    /**
     * Roll rate in radians, converted from the "rotationRateZ" property given in degrees.
     */
    private float rotationRate;
    /**
     * Only x is meaningful: the accumulated roll angle passed to Matrix.rotateM for the bubble
     * sprite; update always resets y to 0.
     */
    private PointF rotationPoint;
    /**
     * Model scale of the bubble and reflection sprites, set to (radius, radius) in initialise.
     */
    private PointF scaleFactors;
    private PointF iconOffset;
    /**
     * Uniform model scale of the icon sprite: radius times iconScaleRatio unless replaced by
     * setIconScale.
     */
    private float iconScale;
    /**
     * Icon size as a fraction of the radius: "iconScale" property or 0.65, never below 0.5.
     */
    private float iconScaleRatio;
    private Sprite reflectionSprite;
    private Sprite bubbleSprite;
    private Sprite iconSprite;
    /**
     * Reported by collisionEnabled(); initialise turns it on.
     */
    private boolean collisionEnabledFlag;
    /**
     * Reported by allowCollisionChanges(); initialise turns it off.
     */
    private boolean collisionChangesAllowed;
    private Offer offer;
	/**
	 * Position of the offer, from the "index" property; passed with the offer to every telemetry
	 * and session call.
	 */
	private int offerIndex;
    /**
     * Unit vector once set through setDirection; the initial value comes from cornerDirection.
     */
    private PointF directionVector;
    /**
     * Last multiplier passed to setAlphaMultiplier, 1 after initialise.
     */
    private float alphaFactor;
    /**
     * Drives all behaviour; its states receive this node and call back through the BubbleNode
     * setters.
     */
    private StateMachine stateMachine;

    /**
     * Built in the constructor with this node and the context; shut down and cleared in shutdown.
     */
    private BubbleNodeBroadcastReceiver broadcastReceiver;
    
    /**
     * Assigned in initialise only when the "telemetryHandler" property is present; used by the
     * activate, close and release callbacks.
     */
    OfferGuiTelemetryHandler telemetryHandler;
    /**
     * Assigned in initialise only when the "guiSession" property is present; told about activation
     * and release.
     */
    OfferGuiSession guiSession;
    
    /**
     * Pending "shutdownSprites" and "removeFromScene" events; a ConcurrentLinkedQueue lets
     * callbacks and the delayed Runnable add events without a lock while update drains it.
     */
    Queue<String> eventQueue;
    
    /**
     * Class constructor.
     */
    public BubbleNodeOpenGLImpl(Context context) {
        super();
        
        // Must be set before the receiver below, which is built with getContext().
        this.context = context;
        
        // Vectors are allocated here so the getters return non-null values even before initialise.
        this.iconOffset = new PointF();
        this.bubblePosition = new PointF();
        this.rotationPoint = new PointF();
        this.scaleFactors = new PointF();
        this.directionVector = new PointF();
        
        this.broadcastReceiver = new BubbleNodeBroadcastReceiver(this, this.getContext());
        this.eventQueue = new ConcurrentLinkedQueue<String>();
        
    }

    /**
     * Calculate a corner position, given the screen resolution. This method provides an offscreen reference
     * position, using 'diameter' as the offset from the screen edges.
     * @param corner The corner to be used.
     * @return The corner position.
     */
    private PointF cornerPosition(OffersCorner corner) {

        // Top corners need the screen height and right corners the width, both taken from these
        // bounds.
        RectF screenBounds = DeviceUtils.screenbounds(getContext());

        PointF cornerPosition = new PointF(0.0f, 0.0f);

        // Each corner sits one diameter outside both screen edges; e.g. diameter 128 on 1080 by
        // 1920 bounds gives TOP_RIGHT (1208, 2048) and BOTTOM_LEFT (-128, -128).
        switch (corner) {
            case OFFERS_CORNER_BOTTOM_LEFT:
                cornerPosition = new PointF(-diameter, -diameter);
                break;
            case OFFERS_CORNER_TOP_LEFT:
                cornerPosition = new PointF(-diameter, diameter + screenBounds.bottom);
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                cornerPosition = new PointF(diameter + screenBounds.right, diameter + screenBounds.bottom);
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                cornerPosition = new PointF(diameter + screenBounds.right, -diameter);
            default:
                break;
        }

        return cornerPosition;
    }

    /**
     * Calculate the bubble direction vector given an angle. Uses simple trigonometry based on the
     * active corner.
     * @param corner    Offer corner.
     * @param angle     Release angle (in radians).
     * @return The direction vector.
     */
    private PointF cornerDirection(OffersCorner corner, float angle) {

        // Stays the zero vector for a corner not listed below.
        PointF direction = new PointF(0.0f, 0.0f);

        // Signs turn the angle so the vector points from the corner into the screen; e.g. 45
        // degrees gives about (0.707, 0.707) for BOTTOM_LEFT and (-0.707, -0.707) for TOP_RIGHT.
        switch (corner) {
            case OFFERS_CORNER_BOTTOM_LEFT:
                direction = new PointF( FloatMath.cos(angle),  FloatMath.sin(angle));
                break;
            case OFFERS_CORNER_TOP_LEFT:
                direction = new PointF( FloatMath.cos(angle), -FloatMath.sin(angle));
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                direction = new PointF(-FloatMath.cos(angle), -FloatMath.sin(angle));
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                direction = new PointF(-FloatMath.cos(angle),  FloatMath.sin(angle));
                break;
        }

        return direction;
    }
    
    /**
     * Runs at the start of each update, so queued work happens on the thread that drives update.
     */
    private void processEventQueue() {
    	try {
    		String event = eventQueue.poll();
    		// Keeps polling until the queue is empty, so events added while draining are handled
    		// in the same pass.
    		while(event != null) {
    			OffersLog.d("OffersBubbleNode", "Processing event: " + event);
				// The inner catch logs one failing event and goes on with the rest; the outer one
				// guards the loop itself.
				try {
    				if(event.equals("shutdownSprites")) {
    					this.shutdownSprites();
    				} else if(event.equals("removeFromScene")) {
    					this.removeFromScene();
    				} else {
    					OffersLog.e("OffersBubbleNode", "Invalid event type specified: " + event);
    				}
    			} catch(Throwable t) {
    				OffersLog.e("OffersBubbleNode", "Failed to process event " + event);
    				t.printStackTrace();
    			}
    			
    			event = eventQueue.poll();
    		}
    	} catch(Throwable t) {
    		OffersLog.e("OffersBubbleNode", "Failed to process event queue");
    		t.printStackTrace();
    	}
    }

    /**
     * Returns an on-screen point inset from the corner by iconScale times offsetScaleFactor on
     * both axes; e.g. iconScale 41.6 and factor 1 give (41.6, 41.6) for BOTTOM_LEFT and (screen
     * right minus 41.6, 41.6) for BOTTOM_RIGHT.
     */
    private PointF cornerTargetPosition(OffersCorner corner, float offsetScaleFactor){

        RectF screenBounds = DeviceUtils.screenbounds(getContext());

        PointF offsetFromCorner = new PointF(0.0f, 0.0f);

        switch (corner) {
            case OFFERS_CORNER_BOTTOM_LEFT:
                offsetFromCorner = new PointF((iconScale * offsetScaleFactor), (iconScale * offsetScaleFactor));
                break;
            case OFFERS_CORNER_TOP_LEFT:
                offsetFromCorner = new PointF((iconScale * offsetScaleFactor), -(iconScale * offsetScaleFactor) + screenBounds.bottom);
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                offsetFromCorner = new PointF(-(iconScale * offsetScaleFactor) + screenBounds.right, -(iconScale * offsetScaleFactor) + screenBounds.bottom);
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                offsetFromCorner = new PointF(-(iconScale * offsetScaleFactor) + screenBounds.right, (iconScale * offsetScaleFactor));
            default:
                break;
        }

        return offsetFromCorner;
    }

    /**
     * Rebuilds all model matrices from the current fields; called once at the end of initialise
     * and on every update after the state machine has moved the node.
     */
    private void updateSpriteMatrices() {

        // One array is reused: first for the reflection, then rotated further for the bubble, then
        // reset for the icon.
        float[] modelMatrix = new float[16];

        //set the model matrix for the reflection sprite
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 
                bubblePosition.x, bubblePosition.y, 0.0f);
        // Bubble and reflection share the same translation and scale, so the reflection stays on
        // the bubble.
        Matrix.scaleM(modelMatrix, 0, scaleFactors.x, scaleFactors.y, 1.0f);

        if (reflectionSprite != null) {
            reflectionSprite.setMatrix(modelMatrix);
        }

        //set the model matrix for the bubble sprite, including the roll
        Matrix.rotateM(modelMatrix, 0, rotationPoint.x, 0.0f, 0.0f, 1.0f);

        if (bubbleSprite != null) {
            bubbleSprite.setMatrix(modelMatrix);
        }

        //set the model matrix for the icon sprite
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, 
                bubblePosition.x + iconOffset.x,
                bubblePosition.y + iconOffset.y,
                0.0f);
        Matrix.scaleM(modelMatrix, 0, iconScale, iconScale, 1.0f);

        if (iconSprite != null) {
            iconSprite.setMatrix(modelMatrix);
        }
    }

    /**
     * Shut down and release all sprites of this node
     */
    private void shutdownSprites() {
        // Each reference is cleared after shutdown, so draw, setAlphaMultiplier and
        // updateSpriteMatrices skip it and a second call does nothing.
        if(this.bubbleSprite != null) {
        	this.bubbleSprite.shutdown();
        	this.bubbleSprite = null;
        }
        
        if(this.reflectionSprite != null) {
        	this.reflectionSprite.shutdown();
        	this.reflectionSprite = null;
        }
        
        if(this.iconSprite != null) {
        	this.iconSprite.shutdown();
        	this.iconSprite = null;
        }
    }
    
    /**
     * Remove node from scene
     */
    private void removeFromScene() {
    	// Reached only from processEventQueue, i.e. during update.
    	Scenegraph.getInstance().removeNode(this);
    }
    
    /**
     * Called 500ms after the activate broadcast message: reports the activation and
     * queues the removal of this node from the scene.
     */
    final void onDeferredActivation() {
    	// Telemetry is told first, then the session; the removal is queued and so happens at the
    	// next update, not inside this Handler callback.
    	this.telemetryHandler.offerWasActivatedWithIndex(this.offer, this.offerIndex);
    	this.guiSession.activateOfferWithIndex(this.offer, this.offerIndex);
	    this.eventQueue.add("removeFromScene");
    }

    @Override
    public void activateOffer(Intent intent) {
    	// getIntExtra returns 0 when the extra is missing, so such intents match only a node whose
    	// hashCode is 0.
    	if(intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
    		try {
	            // Defer the activation; this node's sprites are shut down right away.
	            Handler h = new Handler();
	            Runnable r = new Runnable() {
					public void run() {
						BubbleNodeOpenGLImpl.this.onDeferredActivation();
					};
	            };
	            h.postDelayed(r, 500);
    		} catch(Throwable t) {
    			OffersLog.e("OffersBubbleNode", "Exception occured trying to queue up deferred activation");
    			t.printStackTrace();
    		}
    		// Queued whether or not posting succeeded, so the sprites go away at the next update
    		// while activation is reported about 500 ms later.
    		this.eventQueue.add("shutdownSprites");
    	}
    	
    }

    @Override
    public boolean allowCollisionChanges() {
        return collisionChangesAllowed;
    }

    @Override
    public float alphaMultiplier() {
        return alphaFactor;
    }
    
    @Override
    public void closeOffer(Intent intent) {
    	// Same ownership check as activateOffer; telemetry is told at once and the removal waits
    	// for the next update.
    	if(intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
    		// This offer was closed, publish notification
    		this.telemetryHandler.offerWasClosedWithIndex(offer, offerIndex);
    		this.eventQueue.add("removeFromScene");
    	}
    }

    @Override
    public boolean collisionEnabled() {
        return collisionEnabledFlag;
    }

    @Override
    public PointF direction() {
        return this.directionVector;
    }

    @Override
    public void draw(float[] projectionMatrix) {


        //Blend mode depends on the layer being rendered
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (iconSprite != null) {
            iconSprite.drawWithProjectionMatrix(projectionMatrix);
        }

        // The bubble and reflection then use GL_ONE with GL_ONE_MINUS_SRC_COLOR: their colour is
        // added while what lies under them is scaled down by that colour, so the shell lays a
        // bright overlay on the icon already drawn.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);

        if (bubbleSprite != null) {
            bubbleSprite.drawWithProjectionMatrix(projectionMatrix);
        }

        if (reflectionSprite != null) {
            reflectionSprite.drawWithProjectionMatrix(projectionMatrix);
        } 
    }

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {
        // Touch and gesture input go straight to the current state.
        stateMachine.gestureRecognized(gestureRecognizer);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean hitTest(PointF touch) {

        // The bubble y is flipped into top-down touch coordinates; e.g. screen height 1920 and
        // bubble y 400 give 1520.
        float screenHeight = DeviceUtils.screenbounds(getContext()).height();
        PointF c = new PointF(bubblePosition.x, screenHeight - bubblePosition.y);
        float dx = c.x - touch.x;
        float dy = c.y - touch.y;
        float r = radius();

        // Squared distances avoid a square root; a touch exactly on the rim counts as a hit.
        return ((dx * dx + dy * dy) <= (r * r));
    }

    @Override
    public boolean hitTest(PointF touch, float tolerance) {

        // Unlike the one-argument version, y is not flipped, so the touch must already be in the
        // node's y-up coordinates.
        PointF c = new PointF(bubblePosition.x, bubblePosition.y);
        float dx = c.x - touch.x;
        float dy = c.y - touch.y;
        float r = radius();

        // The tolerance widens the radius; e.g. radius 64 and tolerance 10 accept squared
        // distances up to 5476.
        return (dx * dx + dy * dy) <= (r + tolerance) * (r + tolerance);
    }

    @Override
    public float iconScaleFactor() {
        return iconScaleRatio;
    }

    @Override
    public void initialise(HashMap<String, Object> properties) {

        OffersLog.d("OffersBubbleNode", "initialise", false);
        
        // Unboxing: a missing "index" property throws NullPointerException.
        this.offerIndex = (Integer)properties.get("index");

        iconOffset.x = 0.0f;
        iconOffset.y = 0.0f;

        // Defaults set first, then replaced by properties when present.
        speedTarget = 30.0f;
        alphaFactor = 1.0f;
        
        // Fetch references to some handlers
        if(properties.containsKey("telemetryHandler")) {
        	this.telemetryHandler = (OfferGuiTelemetryHandler)properties.get("telemetryHandler");
        }
        
        if(properties.containsKey("guiSession")) {
        	this.guiSession = (OfferGuiSession)properties.get("guiSession");
        }

        if (properties.containsKey("speed")) {
            speedTarget = (Float) properties.get("speed");
        }

        float rotationRateD = 0.0f;
        if (properties.containsKey("rotationRateZ")) {
            rotationRateD = (Float) properties.get("rotationRateZ");
        }
        rotationRate = (float) Math.toRadians(rotationRateD);

        // "offerData" is required; its bitmap must exist or initialise throws
        // IllegalStateException before any sprite is created.
        offer = (Offer) properties.get("offerData");
        
        // Grab the icon bitmap as a purgeable bitmap
        Bitmap bitmap = offer.getPurgableBitmap();
        if(bitmap == null) {
        	throw new IllegalStateException("Failed to get purgeable bitmap from offer data");
        }
        
        // Icon sprite is named by the offer id; the bubble and reflection sprites use fixed names.
        iconSprite = new SpriteOpenGLImpl(getContext(), offer.getId().toString(), bitmap, true);

        String bubbleImage = null;
        if (properties.containsKey("image")) {
            bubbleImage = (String) properties.get("image");
        }

        // The bubble shell is optional; with no "image" only the icon and maybe the reflection are
        // drawn.
        if (bubbleImage != null) {
            bubbleSprite = new SpriteOpenGLImpl(getContext(), "bubble", bubbleImage);
        }

        boolean reflectionsEnabled = false;
        if (properties.containsKey("reflectionsEnabled")) {
            reflectionsEnabled = (Boolean) properties.get("reflectionsEnabled");
        }

        // A reflection needs both "reflectionsEnabled" true and a "reflection" image.
        if (reflectionsEnabled) {
            String reflection = null;
            if (properties.containsKey("reflection")) {
                reflection = (String) properties.get("reflection");
            }

            if (reflection != null) {
                reflectionSprite = new SpriteOpenGLImpl(getContext(), "bubblereflection", reflection);
            }
        }

        float size = 128.0f;
        if (properties.containsKey("size")) {
            size = (Float) properties.get("size");
        }

        // e.g. size 128 with content scale 2 and sizeScaleFactor 0.5 gives diameter 128; with
        // factor 0.25 it gives 64, clamped up to 75.
        float contentScale = DeviceUtils.contentScaleFactor(context);
        size *= contentScale;

        float sizeScale = 1.0f;
        if (properties.containsKey("sizeScaleFactor")) {
            sizeScale = (Float) properties.get("sizeScaleFactor");
        }

        diameter = sizeScale * size;
        diameter = Math.max(diameter, 75.0f);

        OffersCorner corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        if (properties.containsKey("corner")) {
            corner = (OffersCorner) properties.get("corner");
        }

        // Starts one diameter off-screen at the chosen corner, BOTTOM_RIGHT by default.
        setPosition(cornerPosition(corner));

        float releaseAngleD = 45.0f;
        if (properties.containsKey("releaseAngle")) {
            releaseAngleD = (Float) properties.get("releaseAngle");
        }

        // Release angle defaults to 45 degrees and is given in degrees.
        directionVector = cornerDirection(corner, (float) Math.toRadians(releaseAngleD));
        currentSpeed = speedTarget;
        rotationPoint = new PointF(0.0f, 0.0f);
        // radius() depends on diameter, so this must follow the diameter calculation.
        scaleFactors = new PointF(radius(), radius());

        iconScaleRatio = 0.65f;
        if (properties.containsKey("iconScale")) {
            iconScaleRatio = (Float) properties.get("iconScale");
        }

        // e.g. radius 64 and ratio 0.65 give iconScale 41.6; a ratio of 0.3 is raised to 0.5,
        // giving 32.
        iconScale = radius();
        iconScaleRatio = Math.max(iconScaleRatio, 0.5f);
        iconScale *= iconScaleRatio;

        collisionEnabledFlag = true;
        collisionChangesAllowed = false;

        boolean tapToRelease = false;
        if (properties.containsKey("tapToRelease")) {
            tapToRelease = (Boolean) properties.get("tapToRelease");
        }

        // Update sprite matrices so that positional elements are set initially.
        updateSpriteMatrices();

        StateMachine sm = new StateMachine();

        String nextState = "";
        String mode = "";
        
        // Tap-to-release adds the "transtocorner" and "corner" states and makes intro delay lead
        // to "transtocorner"; otherwise intro delay leads straight to "releasewithvelocity", and
        // the mode string tells that state which path was taken.
        if(tapToRelease) {
            BubbleNodeStateTransitionToCorner stateTransitionToCorner = new BubbleNodeStateTransitionToCorner(this);

            float scaleFactor = 1.0f;

            if (properties.containsKey("cornerOffsetScaleFactor")) {
                scaleFactor = (Float) properties.get("cornerOffsetScaleFactor");
            }
            
            // The corner target uses iconScale, so it must be computed after iconScale is set
            // above.
            PointF targetPos = this.cornerTargetPosition(corner, scaleFactor);
            stateTransitionToCorner.setTargetPos(targetPos);
            stateTransitionToCorner.setOfferId(offer.getId().toString());
            stateTransitionToCorner.setInvertedYAxis(false);
            stateTransitionToCorner.setInvertedXAxis(true);
            stateTransitionToCorner.parseProperties(properties);
            
            BubbleNodeStateCorner stateCorner = new BubbleNodeStateCorner(this);
            stateCorner.setInvertedYAxis(false);
            stateCorner.setInvertedXAxis(true);
            stateCorner.parseProperties(properties);
            
            sm.addState(stateTransitionToCorner, "transtocorner");
            sm.addState(stateCorner, "corner");
            
            mode = "cornerTap";
            nextState = "transtocorner";
            
        } else {
            // Velocity release is most basic - float from the screen edges.
            mode = "auto";
            nextState = "releasewithvelocity";
        }
        
        // The intro delay is the entry state in both modes; only its next state differs.
        BubbleNodeStateIntroDelay stateDelayedStart = new BubbleNodeStateIntroDelay(this);
        stateDelayedStart.parseProperties(properties);
        stateDelayedStart.setNextState(nextState);
        sm.addState(stateDelayedStart, "introdelay");
        
        BubbleNodeStateRelease stateRelease = new BubbleNodeStateRelease(this);
        BubbleNodeStateReleaseWithVelocity stateReleaseWithVelocity = new BubbleNodeStateReleaseWithVelocity(this, mode);
        stateReleaseWithVelocity.parseProperties(properties);
        BubbleNodeStateFloating stateFloating = new BubbleNodeStateFloating(this);
        // Gets the (radius, radius) scale set above; setScale later replaces the field with a new
        // PointF.
        stateFloating.setOriginalScale(this.scaleFactors);
        stateFloating.setInvertedYAxis(false);
        stateFloating.setInvertedXAxis(true);
        stateFloating.parseProperties(properties);
        BubbleNodeStatePop statePop = new BubbleNodeStatePop(this);
        statePop.setOffer(offer);
        statePop.parseProperties(properties);
        BubbleNodeStateSwipeOffRight stateSwipeOffRight = new BubbleNodeStateSwipeOffRight(this);
        stateSwipeOffRight.parseProperties(properties);
        BubbleNodeStateFadeOff stateFadeOff = new BubbleNodeStateFadeOff(this);
        stateFadeOff.parseProperties(properties);
        BubbleNodeStateClose stateClose = new BubbleNodeStateClose(this);
        
        sm.addState(stateReleaseWithVelocity, "releasewithvelocity");
        sm.addState(stateRelease, "release");
        sm.addState(stateFloating, "floating");
        sm.addState(statePop, "pop");
        sm.addState(stateSwipeOffRight, "swipeoffright");
        sm.addState(stateFadeOff, "fadeoff");
        sm.addState(stateClose, "close");
        
        stateMachine = sm;
        
        // Every node starts in "introdelay", whatever the mode.
        stateMachine.setState("introdelay");
    }
    
    @Override
    public void offerReleased(Intent intent) {
    	// This offer was released, publish notification
   	 	if(intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
	        this.telemetryHandler.offerWasReleasedWithIndex(offer, offerIndex);
	        this.guiSession.offerWasReleasedWithIndex(offer, offerIndex);
   	 	}
    }

    @Override
    public PointF position() {
        return bubblePosition;
    }

    @Override
    public void processMessage(HashMap<String, Object> properties) {

    }

    @Override
    public float radius() {
        return 0.5f * diameter;
    }
    
    @Override
    public void removeNode(Intent intent) {
    	// Check that this broadcast was intended for this offer
    	if(intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
            // Don't remove the node from the scene directly, but put the remove message onto
    		// our private message queue, which is processed in update.
    		this.eventQueue.add("removeFromScene");
    	}
    }

    @Override
    public PointF rotation() {
        return rotationPoint;
    }

    @Override
    public PointF scale() {
        return scaleFactors;
    }

    @Override
    public void setAllowCollisionChanges(boolean allow) {
        collisionChangesAllowed = allow;
    }

    @Override
    public void setAlphaMultiplier(float multiplier) {
        // Stored and forwarded to each sprite still present; sprites already shut down are
        // skipped.
        alphaFactor = multiplier;
        
        // Update sprite alpha multipliers
        if (iconSprite != null) {
            iconSprite.updateAlpha(multiplier);
        }
        if (bubbleSprite != null) {
            bubbleSprite.updateAlpha(multiplier);
        }
        if (reflectionSprite != null) {
            reflectionSprite.updateAlpha(multiplier);
        }
    }

    @Override
    public void setCollisionEnabled(boolean enable) {
        collisionEnabledFlag = enable;
    }

    @Override
    public void setDirection(PointF direction) {

        // Squared length first; a zero vector is ignored and the previous direction kept.
        float length = (direction.x * direction.x) + (direction.y * direction.y);

        if (length > 0.0f) {

            // e.g. (3, 4) has length 5 and becomes (0.6, 0.8).
            length = FloatMath.sqrt(length);
            float x = direction.x / length;
            float y = direction.y / length;
            directionVector = new PointF(x, y);
        }
    }

    @Override
    public void setIconOffset(PointF offset) {
        // The PointF is stored as given, so later changes to it by the caller move the icon too;
        // the same holds for the setters below.
        iconOffset = offset;
    }

    @Override
    public void setIconScale(float scale) {
        iconScale = scale;
    }

    @Override
    public void setPosition(PointF position) {
        bubblePosition = position;
    }

    @Override
    public void setRotation(PointF multipliers) {
        rotationPoint = multipliers;
    }

    @Override
    public void setScale(PointF scaleMultipliers) {
        scaleFactors = scaleMultipliers;
    }

    @Override
    public void setSpeed(float speed) {
        currentSpeed = speed;
    }

    @Override
    public void shutdown() {
        // Remove sprites from the scene
        OffersLog.d("OffersBubbleNode", "Shutdown");
        // The state machine goes first, then the sprites, then the broadcast receiver.
        this.stateMachine.shutdown();
        this.shutdownSprites();
        this.broadcastReceiver.shutdown();
        this.broadcastReceiver = null;
    }

    @Override
    public float speed() {
        return currentSpeed;
    }

    @Override
    public float targetSpeed() {
        return speedTarget;
    }

    @Override
    public void touchesBegan(MotionEvent event, View view) {
        stateMachine.touchesBegan(event, view);
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
        stateMachine.touchesCancelled(event, view);
    }

    @Override
    public void touchesEnded(MotionEvent event, View view) {
        stateMachine.touchesEnded(event, view);
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {
        stateMachine.touchesMoved(event, view);
    }

    @Override
    public void update(double time, double period) {
    	
    	// Process any events required
    	this.processEventQueue();

        stateMachine.updateState(time, period);

        // After the state update, so the matrices use the position and scale the states just set.
        updateSpriteMatrices();

        //apply the rolling rotation to offers
        float rollRate = FloatMath.sin((float) (currentSpeed / speedTarget
                * rotationRate * time));

        // Only x accumulates; y is reset to 0 each frame.
        rotationPoint = new PointF(
            rollRate + rotationPoint.x,
            0.0f);
    }

    @Override
    public PointF velocity() {
        // A new PointF each call; e.g. direction (0.6, 0.8) at speed 30 gives (18, 24).
        return new PointF(
                directionVector.x * currentSpeed,
                directionVector.y * currentSpeed);
    }
}
