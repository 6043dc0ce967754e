/*
 * Shows one offer as a circular bubble inside a FrameLayout, built from up to three sprites (offer
 * icon, bubble image, reflection), and moves it with a StateMachine. initialise reads a parameter
 * map, sizes the bubble, places it just outside a screen corner and picks a unit release
 * direction. It then registers the intro-delay, release, floating, pop, swipe, fade and close
 * states, plus the corner states when tapping releases the offer. Each update advances the state
 * machine, refits the sprite frames and adds spin scaled by speed; touch and gesture events go
 * straight to the state machine. Broadcasts carrying this view's hashCode trigger activation,
 * closing, removal or release telemetry, and shutdown tears down the states, sprites, receiver and
 * view.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * The view holding the offer.
 * <p/>
 * Draws an offer bubble and drives it through a state machine. The bubble starts with an intro
 * delay, followed either by a release with velocity or, for tap-to-release, by a transition to
 * a corner.
 */
public class BubbleNodeImageViewImpl extends FrameLayout implements
        BubbleNode, TouchEvents, GestureEvents, SceneNode {

    private static final String LOG_TAG = "OffersBubbleNode";
    /**
     * Floor applied to the iconScale parameter in initialise.
     */
    private static final float MIN_ICON_SCALE = 0.5f;
    /**
     * Floor in pixels applied to the bubble size after density and sizeScaleFactor scaling.
     */
    private static final float MIN_BUBBLE_SIZE = 75.0f; // minimum bubble size

    private Sprite iconSprite;
    private Sprite bubbleSprite;
    private Sprite reflectionSprite;
    /**
     * Set to radius times iconScale in initialise, or to the setIconScale argument;
     * updateSpriteFrames doubles it for the icon frame.
     */
    private float iconSize;
    private float iconScale;
    private PointF iconOffset;
    /**
     * Centre of the bubble in screen pixels; setPosition subtracts radius from it to get the
     * view's top-left corner.
     */
    private PointF position;
    private PointF rotation; // x = rotation x, y = rotation y
    /**
     * Measured in radius units: (radius, radius) means unscaled, so scale divided by radius gives
     * the sprite scale factor.
     */
    private PointF scale; // x = scale x, y = scale y
    /**
     * Unit length once set by releaseDirection or setDirection; velocity multiplies it by
     * currentSpeed.
     */
    private PointF direction;
    /**
     * Defaults to 30 in initialise and divides currentSpeed in update to scale the spin.
     */
    private float speedTarget; // our target speed
    private float currentSpeed; // our current actual speed
    /**
     * Radians, converted from the rotationRateZ degrees parameter; when that parameter is absent
     * it is 0 and update adds no spin.
     */
    private float rotationRate;
    private float size; // width and height of the bubble
    private boolean collisionFlag;
    /**
     * Starts false in initialise and is exposed through allowCollisionChanges and
     * setAllowCollisionChanges.
     */
    private boolean collisionChangesAllowed;
    private Offer offer;
    /**
     * Sent together with the offer in every telemetry and GUI session call made here.
     */
    private int offerIndex;
    OfferGuiSession guiSession;
    OfferGuiTelemetryHandler telemetryHandler;
    private BubbleNodeBroadcastReceiver broadcastReceiver;
    private StateMachine stateMachine;
    /**
     * Opacity multiplier; 1 after initialise, and setAlphaMultiplier pushes it to each sprite that
     * still exists.
     */
    private float alpha;

    /**
     * Creates the bubble view and registers its broadcast receiver.
     */
    public BubbleNodeImageViewImpl(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        iconOffset = new PointF();
        position = new PointF();
        rotation = new PointF();
        scale = new PointF();
        direction = new PointF();
        // Registering here means this view listens for its broadcasts from construction until
        // shutdown.
        broadcastReceiver = new BubbleNodeBroadcastReceiver(this, getContext());
    }

    /**
     * Returns the position on screen where this bubble should start its run for the given corner.
     *
     * @param corner screen corner to use
     * @return starting coordinates
     */
    private PointF cornerPosition(OffersCorner corner) {

        float x = 0.0f;
        float y = 0.0f;
        // The centre goes one full bubble size past both edges, so the circle of radius size/2
        // starts wholly off-screen; size 128 on a 1080-wide screen gives (1208, -128) for
        // top-right.
        float change = size;
        RectF bounds = DeviceUtils.screenbounds(getContext());
        switch (corner) {
            case OFFERS_CORNER_TOP_RIGHT:
                x = bounds.right + change;
                y = -change;
                break;
            case OFFERS_CORNER_TOP_LEFT:
                x = -change;
                y = -change;
                break;
            case OFFERS_CORNER_BOTTOM_LEFT:
                x = -change;
                y = bounds.bottom + change;
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                x = bounds.right + change;
                y = bounds.bottom + change;
                break;
        }
        return new PointF(x, y);
    }

    /**
     * Calculates the release direction away from a given corner.
     *
     * @param corner Offer corner the bubble is released from.
     * @param angle  Radians to calculate direction for.
     * @return PointF
     */
    private PointF releaseDirection(OffersCorner corner, float angle) {
        PointF direction;
        float xComponent = 0.0f;
        float yComponent = 0.0f;
        // cos and sin of one angle form a unit vector, and the corner only flips signs so the
        // bubble heads into the screen. With y growing downwards, 45 degrees from top-right gives
        // (-0.707, 0.707), which is left and down.
        switch (corner) {
            case OFFERS_CORNER_TOP_RIGHT:
                xComponent = -FloatMath.cos(angle);
                yComponent = FloatMath.sin(angle);
                break;
            case OFFERS_CORNER_TOP_LEFT:
                xComponent = FloatMath.cos(angle);
                yComponent = FloatMath.sin(angle);
                break;
            case OFFERS_CORNER_BOTTOM_LEFT:
                xComponent = FloatMath.cos(angle);
                yComponent = -FloatMath.sin(angle);
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                xComponent = -FloatMath.cos(angle);
                yComponent = -FloatMath.sin(angle);
                break;
        }
        direction = new PointF(xComponent, yComponent);
        return direction;
    }

    /**
     * Updates the sprite frames for the current size, scale and icon size.
     */
    private void updateSpriteFrames() {

        if (this.iconSprite != null) {
            // The icon frame is twice iconSize and is centred by half the leftover space: size 128
            // and iconSize 41.6 give 83.2 and an offset of 22.4.
            float scaledDimension = this.iconSize * 2;
            float offsetDelta = this.size - scaledDimension;
            float offset = 0.5f * offsetDelta;
            RectF frame = new RectF(offset, offset, scaledDimension, scaledDimension);
            this.iconSprite.setFrame(frame);
        }

        if (this.bubbleSprite != null) {
            RectF frame;

            // From Honeycomb on, the frame stays full size and setScale scales the sprite itself;
            // older devices get the scale built into the frame here on every update.
            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
                frame = new RectF(0.0f, 0.0f, this.size, this.size);

            } else {
                // scale is in radius units, so scale.x 32 with size 128 (radius 64) gives 0.5, a
                // 64-pixel width and a 32-pixel centring offset.
                float xScale = this.scale.x / radius();
                float yScale = this.scale.y / radius();

                float scaledWidth = this.size * xScale;
                float scaledHeight = this.size * yScale;
                float xOffset = (this.size - scaledWidth) * 0.5f;
                float yOffset = (this.size - scaledHeight) * 0.5f;
                frame = new RectF(xOffset, yOffset, scaledWidth, scaledHeight);
            }

            this.bubbleSprite.setFrame(frame);
        }

        if (this.reflectionSprite != null) {
            RectF frame;

            // Same split as for the bubble sprite, so the reflection stays aligned with it.
            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
                frame = new RectF(0.0f, 0.0f, this.size, this.size);

            } else {
                float xScale = this.scale.x / radius();
                float yScale = this.scale.y / radius();

                float scaledWidth = this.size * xScale;
                float scaledHeight = this.size * yScale;
                float xOffset = (this.size - scaledWidth) * 0.5f;
                float yOffset = (this.size - scaledHeight) * 0.5f;
                frame = new RectF(xOffset, yOffset, scaledWidth, scaledHeight);
            }
            this.reflectionSprite.setFrame(frame);
        }
    }

    /**
     * Calculates the target position near the given corner, moved inwards by the icon size
     * multiplied by the given factor.
     *
     * @param corner Corner to position the bubble in.
     * @param offset Scale factor of the offset to move the bubble off the corner.
     * @return PointF
     */
    private PointF cornerTargetPosition(OffersCorner corner, float offset) {

        PointF position = null;
        RectF bounds = DeviceUtils.screenbounds(getContext());

        PointF pos = new PointF(0.0f, 0.0f);
        // The centre is moved inwards from the corner by iconSize times offset on both axes; with
        // iconSize 41.6 and offset 1, bottom-right lands at (right - 41.6, bottom - 41.6).
        switch (corner) {
            case OFFERS_CORNER_TOP_RIGHT:
                offset = this.iconSize * offset;
                position = new PointF(-offset, offset);
                pos = new PointF(bounds.right + position.x, position.y);
                break;
            case OFFERS_CORNER_TOP_LEFT:
                offset = this.iconSize * offset;
                position = new PointF(offset, offset);
                pos = new PointF(position.x, position.y);
                break;
            case OFFERS_CORNER_BOTTOM_LEFT:
                offset = this.iconSize * offset;
                position = new PointF(offset, -offset);
                pos = new PointF(position.x, bounds.bottom + position.y);
                break;
            case OFFERS_CORNER_BOTTOM_RIGHT:
                offset = this.iconSize * offset;
                position = new PointF(-offset, -offset);
                pos = new PointF(bounds.right + position.x, bounds.bottom + position.y);
                break;
        }
        return pos;
    }

    /**
     * Shuts down and releases the sprites.
     */
    private void releaseSprites() {
        // Fields are nulled after shutdown, so later calls here and in setAlphaMultiplier,
        // setScale and updateSpriteFrames skip released sprites; both shutdown and activateOffer
        // reach this method.
        if (this.iconSprite != null) {
            this.iconSprite.shutdown();
            this.iconSprite = null;

        }
        if (this.bubbleSprite != null) {
            this.bubbleSprite.shutdown();
            this.bubbleSprite = null;

        }
        if (this.reflectionSprite != null) {
            this.reflectionSprite.shutdown();
            this.reflectionSprite = null;
        }
    }

    /**
     * Removes this object from the scenegraph.
     */
    private void removeFromScenegraph() {
        Scenegraph.getInstance().removeNode(this);
    }

    /**
     * Reports the activation, activates the offer in the GUI session and removes this node from
     * the scenegraph.
     */
    final void onDeferredActivation() {
        // Telemetry is reported before the session activates the offer, and the node leaves the
        // scenegraph last.
        this.telemetryHandler.offerWasActivatedWithIndex(this.offer, this.offerIndex);
        this.guiSession.activateOfferWithIndex(this.offer, this.offerIndex);
        this.removeFromScenegraph();
    }

    @Override
    public void activateOffer(Intent intent) {

        // Every bubble receives every broadcast, so only the one whose hashCode equals the
        // ownerhashcode extra reacts; a missing extra reads as 0.
        if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
            // activate the offer after a short delay
            try {

                (new Handler()).postDelayed(new Runnable() {

                    public void run() {
                        onDeferredActivation();
                    }
                }, 500);
            } catch (Throwable e) {
                OffersLog.d(LOG_TAG, "Exception occured trying to queue up deferred activation");
                e.printStackTrace();
            }

            // Sprites are released at once, before the delayed activation runs, and also when
            // queuing failed.
            this.releaseSprites();
        }
    }

    @Override
    public boolean allowCollisionChanges() {
        return this.collisionChangesAllowed;
    }

    @Override
    public float alphaMultiplier() {
        return this.alpha;
    }

    @Override
    public void closeOffer(Intent intent) {

        if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {

            this.telemetryHandler.offerWasClosedWithIndex(this.offer, this.offerIndex);
            this.removeFromScenegraph();
        }
    }

    @Override
    public boolean collisionEnabled() {
        return this.collisionFlag;
    }

    @Override
    public PointF direction() {
        return this.direction;
    }

    @Override
    public void draw(float[] viewProjection) {
    }

    @Override
    public void gestureRecognized(GestureRecognizer recognizer) {
        this.stateMachine.gestureRecognized(recognizer);
    }

    @Override
    public boolean hitTest(PointF position) {

        PointF center = new PointF(this.position.x, this.position.y);
        float xdiff = center.x - position.x;
        float ydiff = center.y - position.y;
        // Comparing squared distances avoids a square root: with radius 64, a point 60 pixels from
        // the centre gives 3600 <= 4096 and hits.
        float distanceSquared = (xdiff * xdiff) + (ydiff * ydiff);
        float fringeThreshold = this.radius();
        float totalThreshold = (fringeThreshold * fringeThreshold);
        return (distanceSquared <= totalThreshold);
    }

    @Override
    public boolean hitTest(PointF point, float tolerance) {

        PointF center = new PointF(this.position.x, this.position.y);
        float xdiff = center.x - point.x;
        float ydiff = center.y - point.y;
        float distanceSquared = (xdiff * xdiff) + (ydiff * ydiff);
        // Tolerance widens the radius before squaring, so radius 64 with tolerance 10 accepts
        // points up to 74 pixels away.
        float fringeThreshold = this.radius() + tolerance;
        float totalThreshold = (fringeThreshold * fringeThreshold);
        return (distanceSquared <= totalThreshold);
    }

    @Override
    public float iconScaleFactor() {
        return this.iconScale;
    }

    @Override
    public void initialise(HashMap<String, Object> parameters) {
        OffersLog.d(LOG_TAG, "Initialise");
        // parentview must be a ViewGroup; the bubble is added with zero size and pushed 1000
        // pixels up and left until setPosition places it.
        ViewGroup layout = ((ViewGroup) parameters.get("parentview"));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(0, 0, Gravity.NO_GRAVITY); // size will be defined later
        layoutParams.setMargins(-1000, -1000, 0, 0); // start the bubble view *off-screen* then set its position when running once
        layout.addView(this, layoutParams);
        // Unboxing a missing index throws a NullPointerException, so callers must supply it.
        this.offerIndex = (Integer) parameters.get("index"); // required
        this.iconOffset.x = 0.0f;
        this.iconOffset.y = 0.0f;
        this.speedTarget = 30.0f;
        this.alpha = 1.0f;

        if (parameters.containsKey("telemetryHandler")) {
            this.telemetryHandler = ((OfferGuiTelemetryHandler) parameters.get("telemetryHandler"));
        }
        if (parameters.containsKey("guiSession")) {
            this.guiSession = ((OfferGuiSession) parameters.get("guiSession"));
        }
        if (parameters.containsKey("speed")) {
            this.speedTarget = ((Float) parameters.get("speed"));
        }

        // the following parameter is in degrees, need to be converted to radians
        float maxRotationRate = parameters.containsKey("rotationRateZ") ? ((Float) parameters.get("rotationRateZ")) : 0.0f;

        this.rotationRate = (float) Math.toRadians(maxRotationRate);

        // Required: it is used right away to build the icon sprite.
        this.offer = (Offer) parameters.get("offerData"); // required

        // The icon sprite is keyed by the offer id string and drawn from the offer's purgable
        // bitmap.
        this.iconSprite = new SpriteImageViewImpl(
                this.getContext(),
                this.offer.getId().toString(),
                this.offer.getPurgableBitmap(),
                this);
        String bubbleImage = null;
        if (parameters.containsKey("image")) {
            bubbleImage = ((String) parameters.get("image"));
        }
        // Without an image parameter there is no bubble sprite; every later use null-checks it.
        if (bubbleImage != null) {
            this.bubbleSprite = new SpriteImageViewImpl(this.getContext(), "bubble", bubbleImage, this);
        }

        // A reflection sprite needs both reflectionsEnabled set to true and a reflection image.
        boolean reflectionsEnabled = parameters.containsKey("reflectionsEnabled") ? (Boolean) parameters.get("reflectionsEnabled") : false;

        if (reflectionsEnabled) {
            String reflection = null;
            if (parameters.containsKey("reflection")) {
                reflection = (String) parameters.get("reflection");
            }
            if (reflection != null) {
                this.reflectionSprite = new SpriteImageViewImpl(this.getContext(), "bubblereflection", reflection, this);
            }
        }

        float baseSize = parameters.containsKey("size") ? ((Float) parameters.get("size")) : 128.0f; // provide defaults
        float contentScaleFactor = DeviceUtils.contentScaleFactor(this.getContext());
        float scaledSize = baseSize * contentScaleFactor;

        float interimScaleFactor = parameters.containsKey("sizeScaleFactor") ? ((Float) parameters.get("sizeScaleFactor")) : 1.0f; // provide defaults

        // Size is base size times device content scale times sizeScaleFactor, floored at 75: 128 x
        // 1.5 x 0.3 = 57.6 becomes 75, while 128 x 2 x 1 = 256 stays.
        this.size = Math.max(scaledSize * interimScaleFactor, BubbleNodeImageViewImpl.MIN_BUBBLE_SIZE);

        OffersCorner corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT; // provide defaults
        if (parameters.containsKey("corner")) {
            corner = (OffersCorner) parameters.get("corner");
        }

        // size must already be set here, because cornerPosition, radius and setPosition all depend
        // on it.
        this.setPosition(this.cornerPosition(corner));

        // releaseAngle is given in degrees (default 45) and converted to radians for
        // releaseDirection.
        float angle = (float) Math.toRadians(parameters.containsKey("releaseAngle") ? ((Float) parameters.get("releaseAngle")) : 45.0f); // provide defaults

        this.direction = this.releaseDirection(corner, angle);

        // The bubble starts at its target speed, so speedFraction in update begins at 1.
        this.currentSpeed = this.speedTarget;
        this.rotation = new PointF(0.0f, 0.0f);
        // (radius, radius) is the unscaled value in radius units; the floating state receives this
        // object as its original scale.
        this.scale = new PointF(this.radius(), this.radius());
        this.iconScale = 0.65f; // provide defaults

        if (parameters.containsKey("iconScale")) {
            this.iconScale = (Float) parameters.get("iconScale");
        }
        // iconScale is raised to at least 0.5, so 0.3 becomes 0.5; with radius 64 and the default
        // 0.65, iconSize is 41.6.
        this.iconScale = Math.max(this.iconScale, BubbleNodeImageViewImpl.MIN_ICON_SCALE);
        this.iconSize = this.radius() * this.iconScale;

        this.collisionFlag = true;
        this.collisionChangesAllowed = false;
        boolean tapsToRelease = parameters.containsKey("tapToRelease") ? (Boolean) parameters.get("tapToRelease") : false;

        // Frames are fitted only once size, scale and iconSize are final.
        this.updateSpriteFrames();

        StateMachine stateMachine = new StateMachine();

        String nextStateName;
        String releaseStateName;
        // Tap-to-release adds the transition-to-corner and corner states and sends the intro delay
        // to transtocorner; otherwise the intro delay leads straight to releasewithvelocity.
        // releaseStateName is passed to the release-with-velocity state in both cases.
        if (tapsToRelease) {
            // handle tap-to-release-specific settings: transition to corner, corner and release
            BubbleNodeStateTransitionToCorner stateTransitionToCorner = new BubbleNodeStateTransitionToCorner(this);
            float cornerScale = parameters.containsKey("cornerOffsetScaleFactor") ? ((Float) parameters.get("cornerOffsetScaleFactor")) : 1.0f; // provide defaults
            // The corner target is inset by iconSize times cornerOffsetScaleFactor, which defaults
            // to 1.
            PointF stateTransitionPosition = this.cornerTargetPosition(corner, cornerScale);

            stateTransitionToCorner.setTargetPos(stateTransitionPosition);
            stateTransitionToCorner.setOfferId(this.offer.getId().toString());
            stateTransitionToCorner.setInvertedYAxis(true);
            stateTransitionToCorner.setInvertedXAxis(true);
            stateTransitionToCorner.parseProperties(parameters);

            BubbleNodeStateCorner stateCorner = new BubbleNodeStateCorner(this);

            stateCorner.setInvertedYAxis(true);
            stateCorner.setInvertedXAxis(true);
            stateCorner.parseProperties(parameters);

            stateMachine.addState(stateTransitionToCorner, "transtocorner");
            stateMachine.addState(stateCorner, "corner");
            nextStateName = "transtocorner";
            releaseStateName = "cornerTap";
        } else {
            nextStateName = "releasewithvelocity";
            releaseStateName = "auto";
        }

        // handle settings that don't vary between tap-to-release/auto
        BubbleNodeStateIntroDelay stateIntroDelay = new BubbleNodeStateIntroDelay(this);
        stateIntroDelay.parseProperties(parameters);

        stateIntroDelay.setNextState(nextStateName);
        stateMachine.addState(stateIntroDelay, "introdelay");

        BubbleNodeStateRelease stateRelease = new BubbleNodeStateRelease(this);
        BubbleNodeStateReleaseWithVelocity stateReleaseWithVelocity = new BubbleNodeStateReleaseWithVelocity(this, releaseStateName);
        stateReleaseWithVelocity.parseProperties(parameters);

        BubbleNodeStateFloating stateFloating = new BubbleNodeStateFloating(this);
        stateFloating.setOriginalScale(this.scale);
        stateFloating.setInvertedYAxis(true);
        stateFloating.setInvertedXAxis(true);
        stateFloating.parseProperties(parameters);

        BubbleNodeStatePop statePop = new BubbleNodeStatePop(this);
        statePop.setOffer(this.offer);
        statePop.parseProperties(parameters);

        BubbleNodeStateSwipeOffRight stateSwipeOffRight = new BubbleNodeStateSwipeOffRight(this);
        stateSwipeOffRight.parseProperties(parameters);

        BubbleNodeStateFadeOff stateFadeOff = new BubbleNodeStateFadeOff(this);
        stateFadeOff.parseProperties(parameters);

        BubbleNodeStateClose stateClose = new BubbleNodeStateClose(this);

        stateMachine.addState(stateReleaseWithVelocity, "releasewithvelocity");
        stateMachine.addState(stateRelease, "release");
        stateMachine.addState(stateFloating, "floating");
        stateMachine.addState(statePop, "pop");
        stateMachine.addState(stateSwipeOffRight, "swipeoffright");
        stateMachine.addState(stateFadeOff, "fadeoff");
        stateMachine.addState(stateClose, "close");

        // The machine starts in introdelay and is stored in the field only after every state is
        // registered.
        stateMachine.setState("introdelay");

        this.stateMachine = stateMachine;
    }

    @Override
    public void offerReleased(Intent intent) {

        if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
            // Only the owning bubble reports release telemetry; nothing else changes here.
            this.telemetryHandler.offerWasReleasedWithIndex(this.offer, this.offerIndex);
        }
    }

    @Override
    public PointF position() {
        return this.position;
    }

    @Override
    public void processMessage(HashMap<String, Object> message) {
    }

    @Override
    public float radius() {
        // Size 128 gives 64; hit tests, scale units and the initial icon size all derive from this
        // value.
        return this.size * 0.5f;
    }

    @Override
    public void removeNode(Intent intent) {
        if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
            this.removeFromScenegraph();
        }
    }

    @Override
    public PointF rotation() {
        return this.rotation;
    }

    @Override
    public PointF scale() {
        return this.scale;
    }

    @Override
    public void setAllowCollisionChanges(boolean changes) {
        this.collisionChangesAllowed = changes;
    }

    @Override
    public void setAlphaMultiplier(float alphaMultiplier) {
        this.alpha = alphaMultiplier;

        // Sprites released by releaseSprites are skipped, so after activation only the stored
        // value changes.
        if (this.iconSprite != null) {
            this.iconSprite.updateAlpha(this.alpha);
        }
        if (this.bubbleSprite != null) {
            this.bubbleSprite.updateAlpha(this.alpha);
        }
        if (this.reflectionSprite != null) {
            this.reflectionSprite.updateAlpha(this.alpha);
        }
    }

    @Override
    public void setCollisionEnabled(boolean flag) {
        this.collisionFlag = flag;
    }

    @Override
    public void setDirection(PointF direction) {

        // Normalises to unit length: (3, 4) has squared length 25 and length 5, giving (0.6, 0.8).
        // A zero vector is ignored and the previous direction stays.
        float length = (direction.x * direction.x) + (direction.y * direction.y);
        if (length > 0.0f) {
            length = FloatMath.sqrt(length);
            float x = direction.x / length;
            float y = direction.y / length;
            this.direction = new PointF(x, y);
        }
    }

    @Override
    public void setIconOffset(PointF iconOffset) {
        this.iconOffset = iconOffset;
    }

    @Override
    public void setIconScale(float iconScale) {
        // The argument is stored as iconSize, not iconScale; updateSpriteFrames doubles it for the
        // icon frame, and iconScaleFactor keeps returning the earlier value.
        this.iconSize = iconScale;
    }

    @Override
    public void setPosition(PointF position) {
        this.position = position;
        // position is the centre, so the top-left is centre minus radius: centre (200, 300) with
        // size 128 gives left 136, top 236, right 264, bottom 364.
        int left = (int) (position.x - this.radius());
        int top = (int) (position.y - this.radius());


        // Honeycomb and later move the view by setting its bounds directly; older versions write
        // size and margins into the layout params and request a new layout pass.
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight((int) this.size + left);
            this.setBottom((int) this.size + top);

        } else {

            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.width = (int) this.size;
            layoutParams.height = (int) this.size;

            // Only margin-capable layout params can carry the offset; any others receive just the
            // size.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                margins.setMargins(left, top, 0, 0);
            }

            this.setLayoutParams(layoutParams);
            this.requestLayout();

        }
    }

    @Override
    public void setRotation(PointF rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setScale(PointF scale) {
        this.scale = scale;

        // Only Honeycomb and later pass the factor to the sprites here, and older versions pick it
        // up in updateSpriteFrames; the icon sprite is not scaled here.
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {

            float xScale = this.scale.x / this.radius();
            float yScale = this.scale.y / this.radius();

            if (this.bubbleSprite != null) {
                this.bubbleSprite.setScale(xScale, yScale);
            }
            if (this.reflectionSprite != null) {
                this.reflectionSprite.setScale(xScale, yScale);
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.currentSpeed = speed;
    }

    @Override
    public void shutdown() {
        OffersLog.d(LOG_TAG, "Shutdown");
        // States stop first, then the sprites are released, then the receiver is unregistered so
        // no later broadcast reaches this view, and finally the view leaves its parent if it has
        // one.
        this.stateMachine.shutdown();
        this.releaseSprites();
        this.broadcastReceiver.shutdown();
        this.broadcastReceiver = null;

        ViewGroup parent = ((ViewGroup) this.getParent());
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public float speed() {
        return this.currentSpeed;
    }

    @Override
    public float targetSpeed() {
        return this.speedTarget;
    }

    @Override
    public void touchesBegan(MotionEvent event, View view) {
        this.stateMachine.touchesBegan(event, view);

    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
        this.stateMachine.touchesCancelled(event, view);
    }

    @Override
    public void touchesEnded(MotionEvent event, View view) {
        this.stateMachine.touchesEnded(event, view);
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {
        this.stateMachine.touchesMoved(event, view);
    }

    @Override
    public void update(double elapsedTime, double deltaTime) {

        // State logic runs first, so the frames fitted next reflect any scale it set during this
        // tick.
        this.stateMachine.updateState(elapsedTime, deltaTime);
        this.updateSpriteFrames();

        // The rotation scales with currentSpeed / speedTarget, which is 1 at full speed.
        float speedFraction = this.currentSpeed / this.speedTarget;
        // Uses elapsedTime, not deltaTime, adds the sine to rotation.x and resets y to 0 on each
        // tick: rate 0.785 rad, half speed and 2 s elapsed give 0.785 rad and add about 0.707.
        float radians = speedFraction * this.rotationRate * (float) elapsedTime;
        float sx = FloatMath.sin(radians);
        this.setRotation(new PointF(this.rotation.x + sx, 0.0f));
    }

    @Override
    public PointF velocity() {
        PointF result = new PointF();
        // Direction times current speed: (0.6, 0.8) at speed 30 gives (18, 24).
        result.x = this.direction.x * this.speed();
        result.y = this.direction.y * this.speed();
        return result;
    }
}
