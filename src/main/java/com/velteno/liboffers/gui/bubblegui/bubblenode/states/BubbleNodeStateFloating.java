/*
 * Drives a bubble node while it floats, moving it along its velocity each frame, reflecting it at
 * screen edges, bouncing it off colliding nodes, steering it randomly and easing its speed back
 * toward its target speed. Scale wobble and an icon offset bounce are animated on top of the
 * movement, including while a finger is down. Touch and gesture callbacks let the user drag and
 * fling the node, and a tap either begins an activation transaction by local broadcast and heads
 * for "pop", or plays an edge-style bounce. The OfferEventReceiver created in enter and
 * unregistered in exit feeds dismiss and transaction broadcasts back into nextState and
 * transactionIdle. update returns nextState, which stays null until a tap, pop timer or dismiss
 * broadcast sets a name.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;
import java.util.Random;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeStateFloating extends BubbleNodeStateImpl implements TouchEvents, GestureEvents
{
    /**
     * touching is true from touchesBegan until touchesEnded or touchesCancelled, and while it is
     * true update skips movement. panned records whether a pan arrived during that touch, so
     * touchesEnded knows whether to fling.
     */
    private boolean touching, panned;
    /**
     * The last pan step after axis inversion. It is zeroed at each touch start and feeds the fling
     * velocity in touchesEnded.
     */
    private PointF panDelta;

    private boolean angleChangeEnabled;
    /**
     * Wobble phase in degrees. updateScale advances it by degreesDelta each frame, and collisions
     * reset it to 0 so each collision wobble starts from phase zero.
     */
    private double angle;
    /**
     * Index 0 multiplies the phase and index 1 is the amplitude added to the scale;
     * parseProperties can override both for each axis.
     */
    private float[] wobbleX = new float[] {2.25f, 10.25f};
    private float[] wobbleY = new float[] {4.75f, 8.75f};
    
    /**
     * Same layout as the idle wobble, but the amplitude is also multiplied by speedFactor, so the
     * wobble fades as speedFactor decays.
     */
    private float[] collisionWobble = new float[] {50f, 5f};
    
    /**
     * Fraction of the gap to the target scale closed each frame. It grows by 10% per frame up to
     * 0.9, and events reset it to 0.05, 0.1 or 0.5.
     */
    private float scaleSpeed;
    /**
     * Divides the wobble offsets before they are added to originalScale; this class never assigns
     * it, so it stays 1.0.
     */
    private float iconScale = 1.0f;
    /**
     * Base scale that the wobble is added to. It must be set through setOriginalScale before the
     * first update, since updateScale reads its fields.
     */
    private PointF originalScale;
    
    /**
     * Collision intensity: 1.0 after a node bounce and 0.6 after an edge bounce, decaying to 0. It
     * scales the collision wobble and picks the wander variance.
     */
    private float speedFactor;
    /**
     * Part of the speed gap kept each step; 0.9 closes 10% of the gap per unit of degreesDelta.
     */
    private float speedDamping;
    
    /**
     * The node last bounced off. It is ignored by the collision check until the collision wobble
     * ends, so one overlap is not bounced again every frame.
     */
    private SceneNode collidedNode;
    /**
     * Base seconds between random turns, divided by the speed ratio in wander; it stays 0 unless
     * parsed.
     */
    private float angleChangeTime;
    
    // The amount of time (in seconds) spent animating a collision.
    private float collisionDuration, collisionTime;
    
    // The time spent animating a node pop.
    private float popDuration, popTimeLeft;
    
    // The time during which bounds and node collision checks are skipped after entering the state.
    private float boundsCooldown;
    
    /**
     * Length and remaining time of the icon offset oscillation started by bounceOff.
     */
    private float bounceDuration, bounceTimeLeft;
    private PointF bounceDirection;
    
    private OfferEventReceiver receiver;
    /**
     * False while another node's activation transaction runs, so taps bounce instead of popping;
     * the begin and end broadcasts toggle it.
     */
    private boolean transactionIdle;
    
    /**
     * Wander variance in degrees per second: index 0 when calm, index 1 when speedFactor is in (0,
     * 0.6], and index 2 above 0.6.
     */
    private float[] angleChangeRange = new float[] {35f, 15f, 0f};
    private Random random = new Random();
    /**
     * angleChange is the per-frame heading change in radians picked at each turn. angleTimer
     * counts up to angleChangeInterval, when a new turn is picked.
     */
    private float angleChange, angleTimer, angleChangeInterval;
    /**
     * Forces a new random turn on the next wander call; set by edge hits and flings.
     */
    private boolean turnPending;
    /**
     * Asks the next untouched update to play the edge bounce wobble; set by edge hits and by taps.
     */
    private boolean edgeCollided;
    
    /**
     * When set, pan deltas and fling offsets on that axis are negated.
     */
    private boolean invertedYAxis = false;
    private boolean invertedXAxis = false;
    
    /**
     * Returned by every update. Taps, the pop timer and dismiss broadcasts set it, and enter
     * clears it.
     */
    private String nextState;
    
    private FloatingPopMethod popMethod = FloatingPopMethod.TAP;
    
    public BubbleNodeStateFloating(SceneNode owner)
    {
        super(owner);
        
        boundsCooldown = 1.5f;
        
        angleChangeRange[0] = 35f;
        angleChangeRange[1] = 15f;
        angleChangeRange[2] = 0f;
        
        // enter does not reset speedDamping or angleChangeEnabled, so values from parseProperties
        // survive re-entering the state.
        speedDamping = 0.9f;
        angleChangeEnabled = true;
        turnPending = false;
        edgeCollided = false;
        
        transactionIdle = true;
    }
    
    private void resetState()
    {
        
    }
    
    @Override
    public void enter()
    {
        OffersLog.d("Bubble-FloatingState", "Enter");
        touching = false;
        panned = false;
        
        // Reset this in case the node had pop set as it's next state.
        nextState = null;
        
        // bounceOff on other nodes only changes this node's direction and speed while this flag is
        // set, so other nodes can push it only while it floats.
        owner().setAllowCollisionChanges(true);
        angle = 0f;
        
        scaleSpeed = 0.05f;
        
        speedFactor = 0.0f;
        collisionTime = collisionDuration = 0.0f;
        bounceDuration = bounceTimeLeft = 0.0f;
        popDuration = popTimeLeft = 0.0f;
        bounceDirection = new PointF(0.0f, 0.0f);
        
        collidedNode = null;
        
        angleTimer = 0.0f;
        angleChangeInterval = 0.0f;
        turnPending = false;
        edgeCollided = false;
        // Grace period in seconds during which edge, node and wander checks are skipped, so a node
        // that starts near an edge or overlapping another is not bounced at once.
        boundsCooldown = 1.5f;
        
        transactionIdle = true;
        
        resetState();
        
        // A new receiver is registered on each enter; exit unregisters it, so broadcasts reach
        // this state only between the two calls.
        receiver = new OfferEventReceiver(this, owner().getContext());
    }
    
    @Override
    public void exit()
    {
        // Clears the icon offset so a bounce cut short by leaving the state does not leave the
        // icon displaced.
        if(owner() instanceof BubbleNode)
        {
            ((BubbleNode)owner()).setIconOffset(new PointF(0.0f, 0.0f));
        }
        owner().setAllowCollisionChanges(false);
        
        if(receiver != null)
        {
            receiver.unregister();
            receiver = null;
        }
    }
    
    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer)
    {
        if(gestureRecognizer instanceof PanGestureRecognizer)
        {
            panned = true;
            
            PointF panDelta = ((PanGestureRecognizer)gestureRecognizer).getDelta();
            if(invertedYAxis)
            {
                panDelta.y = -panDelta.y;
            }
            if(invertedXAxis)
            {
                panDelta.x = -panDelta.x;
            }
            this.panDelta = panDelta;
            
            // Dragging moves the node at once by the pan step; update does not move it while
            // touching is true.
            move(panDelta);
            
            scaleSpeed = 0.1f;
        }
        else if(gestureRecognizer instanceof TapGestureRecognizer)
        {
            if(popMethod == FloatingPopMethod.EXPAND)
            {
                // Only flags the bounce; it plays on the next update that runs while no finger is
                // down.
                edgeCollided = true;
            }
            // Pop if no activation is in progress, otherwise bounce as if an edge was hit.
            else if(popMethod == FloatingPopMethod.TAP)
            {
                if(transactionIdle)
                {
                    // Initiate a transaction.
                    Intent transactionBegin = new Intent("offerActivationTransactionBegin");
                    // The owner's hash lets this node's own receiver ignore its begin broadcast
                    // while every other floating node marks itself busy.
                    transactionBegin.putExtra("ownerhashcode", owner().hashCode());
                    LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(transactionBegin);
                    
                    // update returns "pop" on its next call, so the transaction begun here stays
                    // open until the next state ends it.
                    nextState = "pop";
                }
                else
                {
                    edgeCollided = true;
                }
            }
        }
    }
    
    @Override
    public String update(double delta, double degreesDelta)
    {
        // While a finger is down, position changes only through pans; scale and icon bounce still
        // animate below.
        if(!touching)
        {
            RectF rect = DeviceUtils.screenbounds(owner().getContext());
            PointF position = owner().position();
            PointF direction = owner().direction();
            PointF velocity = owner().velocity();
            
            // Determine what the next position would be.
            float nextX = position.x + (velocity.x * (float)delta);
            float nextY = position.y + (velocity.y * (float)delta);
            
            float radius = owner().radius();
            
            // Collision checks only run once the cooldown has expired.
            if(boundsCooldown <= 0.0f)
            {
                // Example: radius 40 and nextX 30 give -10, a left edge hit. The direction sign
                // check keeps a node already heading back in from flipping again while it still
                // overlaps the edge.
                if(nextX - radius < -0.0f)
                {
                    // Only bounce if we're moving towards the left edge.
                    if(direction.x < 0.0f)
                    {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - HORIZONTAL");
                        direction.x = -direction.x;
                        edgeCollided = true;
                        turnPending = true;
                    }
                }
                else if(nextX + radius > rect.right + 0.0f)
                {
                    // Only bounce if we're moving towards the right edge.
                    if(direction.x > 0.0f)
                    {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - HORIZONTAL");
                        direction.x = -direction.x;
                        edgeCollided = true;
                        turnPending = true;
                    }
                }
                
                if(nextY - radius < -0.0f)
                {
                    if(direction.y < 0.0f)
                    {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - VERTICLE");
                        direction.y = -direction.y;
                        edgeCollided = true;
                        turnPending = true;
                    }
                }
                else if(nextY + radius > rect.bottom + 0.0f)
                {
                    if(direction.y > 0.0f)
                    {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - VERTICLE");
                        direction.y = -direction.y;
                        edgeCollided = true;
                        turnPending = true;
                    }
                }
                
                // Just bounce off if there is a collision.
                Scenegraph scenegraph = Scenegraph.getInstance();
                // collidedNode is skipped so the same pair is not re-bounced each frame while
                // still overlapping; updateScale clears it when the collision wobble ends.
                SceneNode collisionNode = scenegraph.nodeCollision(owner());
                if(collisionNode != null && collisionNode != collidedNode)
                {
                    direction = bounceOff(collisionNode);
                    resetTurn();
                }

                if (angleChangeEnabled) {
                    // wander rebuilds the direction as a unit vector from sin and cos, which also
                    // normalizes the reflected or bounced direction.
                    direction = wander(direction, delta);
                }
            }
            
            // This sits outside the cooldown check, so a tap-triggered bounce still plays during
            // the cooldown.
            if(edgeCollided)
            {
                OffersLog.d("Bubble-FloatingState", "EDGECOLLISION");
                bounceFromEdge();
                resetTurn();
                edgeCollided = false;
            }
            
            // Decrement the boundsCooldown if it is above zero.
            if(boundsCooldown > 0.0f)
            {
                boundsCooldown -= delta;
            }
            
            owner().setDirection(direction);
            
            owner().setPosition(new PointF(nextX, nextY));

            // The owner must be a BubbleNode here and in wander and bounceOff, since these cast
            // without the instanceof check used elsewhere. Example: target 200, speed 300, damping
            // 0.9 and degreesDelta 1 give 300 + (-100 * 0.1) = 290.
            float speedOffset = ((BubbleNode)owner()).targetSpeed() - owner().speed();

            owner().setSpeed(owner().speed() + (float)((speedOffset*(1.0-speedDamping))*(float)degreesDelta));
        }
        
        // Scale and icon bounce animate whether or not the node is being touched.
        updateScale(delta, degreesDelta);
        if(bounceTimeLeft > 0.0f)
        {
            updateBounce(delta);
        }
        
        return nextState;
    }
    
    @Override
    public void parseProperties(HashMap<String, Object> stateData)
    {
        // Each key is applied only when present with the expected boxed type; missing or mistyped
        // keys keep the current values.
        Object tmp;
        
        tmp = stateData.get("floatingPopMethod");
        if(tmp != null && tmp instanceof FloatingPopMethod)
        {
            popMethod = (FloatingPopMethod)tmp;
        }
        
        tmp = stateData.get("floatingWobbleXFrequency");
        if(tmp != null && tmp instanceof Float)
        {
            wobbleX[0] = (Float)tmp;
        }
        
        tmp = stateData.get("floatingWobbleXAmplitude");
        if(tmp != null && tmp instanceof Float)
        {
            wobbleX[1] = (Float)tmp;
        }
        
        tmp = stateData.get("floatingWobbleYFrequency");
        if(tmp != null && tmp instanceof Float)
        {
            wobbleY[0] = (Float)tmp;
        }
        
        tmp = stateData.get("floatingWobbleYAmplitude");
        if(tmp != null && tmp instanceof Float)
        {
            wobbleY[1] = (Float)tmp;
        }
        
        tmp = stateData.get("collisionToNodeFrequency");
        if(tmp != null && tmp instanceof Float)
        {
            collisionWobble[0] = (Float)tmp;
        }
        
        tmp = stateData.get("collisionToNodeAmplitude");
        if(tmp != null && tmp instanceof Float)
        {
            collisionWobble[1] = (Float)tmp;
        }
        
        tmp = stateData.get("floatingAngleChangeEnabled");
        if(tmp != null && tmp instanceof Boolean)
        {
            angleChangeEnabled = (Boolean)tmp;
        }
        
        // Only the calm variance is configurable; the collision variances keep 15 and 0.
        tmp = stateData.get("floatingAngleChange");
        if(tmp != null && tmp instanceof Float)
        {
            angleChangeRange[0] = (Float)tmp;
        }

        tmp = stateData.get("floatingAngleChangeTime");
        if(tmp != null && tmp instanceof Float)
        {
            angleChangeTime = (Float)tmp;
        }

        tmp = stateData.get("floatingSpeedDampen");
        if(tmp != null && tmp instanceof Float)
        {
            speedDamping = (Float)tmp;
        }
    }
    
    public void setInvertedXAxis(boolean invertX)
    {
        invertedXAxis = invertX;
    }
    
    public void setInvertedYAxis(boolean invertY)
    {
        invertedYAxis = invertY;
    }
    
    public void setOriginalScale(PointF scale)
    {
        // The PointF reference is stored as given, so later changes to it by the caller change the
        // base scale.
        originalScale = scale;
    }
    
    @Override
    public void touchesBegan(MotionEvent touches, View touchView)
    {
        touching = true;
        
        panned = false;
        // Collision is off for the duration of the drag and is turned back on in touchesEnded or
        // touchesCancelled.
        owner().setCollisionEnabled(false);
        // Cancels any running collision wobble, so updateScale falls back to the idle wobble while
        // the node is held.
        speedFactor = 0.0f;
        collisionTime = collisionDuration = 0;
        
        scaleSpeed = 0.1f;
        
        panDelta = new PointF(0.0f, 0.0f);
    }
    
    @Override
    public void touchesMoved(MotionEvent touches, View touchView)
    {
        // Do nothing, let's leave the moves to the gestures.
    }
    
    @Override
    public void touchesCancelled(MotionEvent touches, View touchView)
    {
        touching = false;
        owner().setCollisionEnabled(true);

        scaleSpeed = 0.1f;
    }
    
    @Override
    public void touchesEnded(MotionEvent touches, View touchView)
    {
        // If we panned then fling the node along the last pan delta.
        if(panned)
        {
            // Turn the final event into a pointF.
            PointF releasePoint = new PointF(touches.getX(), touches.getY());
            
            PointF releaseEvent = new PointF(touches.getX(), touches.getY());

            float dx = releasePoint.x - releaseEvent.x;
            float dy = releasePoint.y - releaseEvent.y;
            
            if(invertedYAxis)
            {
                dy = -dy;
            }
            
            if(invertedXAxis)
            {
                dx = -dx;
            }
            
            dx += panDelta.x;
            dy += panDelta.y;
            
            // The fling velocity is half the last pan step plus the release offset. Example: a pan
            // step of (10, 0) and no release offset give (5, 0), which setVelocity turns into
            // speed 150.
            PointF velocity = new PointF(dx*0.5f, dy*0.5f);
            move(velocity);
            setVelocity(velocity);
            // The next wander call draws a fresh random turn for the flung direction.
            turnPending = true;
        }
        
        touching = false;
        owner().setCollisionEnabled(true);
        
        scaleSpeed = 0.1f;
    }
    
    /**
     * Called in order to receive a dismissoffers broadcast and transition to the fadeoff state.
     *
     * @param intent The broadcasted {@link android.content.Intent}.
     */
    public void dismissOffer(Intent intent)
    {
        nextState = "fadeoff";
    }
    
    public void offerActivationTransactionBegin(Intent intent)
    {
        // The extra defaults to 0 if missing. A transaction begun by any other node marks this
        // one busy; the node that began it is already popping.
        int ownerHashCode = intent.getIntExtra("ownerhashcode", 0);
        if(ownerHashCode != owner().hashCode())
        {
            transactionIdle = false;
        }
    }
    
    public void offerActivationTransactionEnd(Intent intent)
    {
        // Any end broadcast, whichever node sent it, re-enables tap pops.
        transactionIdle = true;
    }
    
    private void bounceFromEdge()
    {
        // A weaker, shorter wobble than a node bounce (0.6 for 0.5 s against 1.0 for 0.75 s). A
        // speedFactor of 0.6 also makes wander use the middle variance.
        speedFactor = 0.6f;
        collisionDuration = 0.5f;
        collisionTime = collisionDuration;
        angle = 0;
        scaleSpeed = 0.5f;
    }
    
    private void updateScale(double delta, double degreesDelta)
    {
        PointF scale;
        float t = 0.0f, sx = 0.0f, sy = 0.0f;
        // Three modes are checked in priority order: collision wobble, pop growth, then idle
        // wobble.
        if(collisionTime > 0.0f)
        {
            float freq = collisionWobble[0];
            float amplitude = collisionWobble[1] * speedFactor;
            
            // We want the angle in radians for the trig functions but we want it in degrees for readability.
            float radians = (float)Math.toRadians(angle);
            // sx and sy are equal, so the collision wobble scales both axes evenly.
            sx = amplitude * FloatMath.sin(radians * freq);
            sy = amplitude * FloatMath.sin(radians * freq);
            
            // This will give a ratio [0, 1] between the elapsed time and the collision duration.
            // i.e. 0 means collisionDuration left, 1 means 0 seconds left.
            t = 1.0f - (collisionTime / collisionDuration);
            
            // After 50% of the animation is done, start reducing the amplitude.
            if(t > 0.5f)
            {
                // The factor compounds every frame. Example: at t = 0.8 speedFactor is multiplied
                // by 0.7, so the amplitude drops quickly near the end.
                speedFactor *= (1.0f - (t - 0.5f));
            }
            collisionTime -= delta;
            if(collisionTime < 0.0f)
            {
                // Reset the speed factor so that we can go back to a normal chill.
                speedFactor = 0.0f;
                
                // Also reset the wobble so that the incoming new target starts us off chillled out.
                collisionDuration = 0.0f;
                collisionTime = collisionDuration;
                angle = 0f;
                scaleSpeed = 0.1f;
                
                // Clearing collidedNode lets the same node trigger a bounce again.
                collidedNode = null;
            }
        }
        else if(popDuration > 0.0f)
        {
            // The offset grows linearly from 0 to 30 on both axes as popTimeLeft runs out, and
            // then update returns "pop".
            sx = (30.0f * (1.0f - (popTimeLeft / popDuration)));
            sy = ((1.0f - (popTimeLeft / popDuration)) * 30.0f);
            
            popTimeLeft -= delta;
            if(popTimeLeft <= 0.0f)
            {
                // Reset the state.
                popTimeLeft = 0.0f;
                nextState = "pop";
            }
        }
        else
        {
            float radians = (float)Math.toRadians(angle);
            // abs keeps the idle wobble non-negative. With the defaults the scale rises up to
            // 10.25 on x and 8.75 on y above originalScale.
            sx =  Math.abs(FloatMath.sin(wobbleX[0] * radians)) * wobbleX[1];
            sy =  Math.abs(FloatMath.cos(radians * wobbleY[0])) * wobbleY[1];
        }
        
        angle += degreesDelta;
        scale = new PointF((sx / this.iconScale) + originalScale.x, (sy / this.iconScale) + originalScale.y);
        
        // Interpolate to the target scale by the scaleSpeed.
        PointF currentScale = owner().scale();
        float csx = currentScale.x;
        float csy = currentScale.y;
        // Linear easing. Example: current 100, target 110 and scaleSpeed 0.1 give 101.
        float nsx = csx + ((scale.x - csx) * scaleSpeed);
        float nsy = csy + ((scale.y - csy) * scaleSpeed);

        // Slowly increase the scale speed.
        if(scaleSpeed < 0.9f)
        {
            // Starting from 0.05, the speed passes 0.9 after about 31 frames (0.05 × 1.1^31 ≈
            // 0.96).
            scaleSpeed = scaleSpeed * 1.10f;
        }
        
        owner().setScale(new PointF(nsx, nsy));
    }
    
    private PointF wander(PointF direction, double delta) {
        // Calm nodes use the widest variance; harder collisions narrow it, down to no turning
        // above 0.6.
        float variance = angleChangeRange[0];
        if (speedFactor > 0f) {
            if (speedFactor > 0.6f) {
                variance = angleChangeRange[2];
            } else {
                variance = angleChangeRange[1];
            }
        }
        // atan2(x, y) measures the heading so that sin gives x and cos gives y, matching how the
        // unit vector is rebuilt below.
        float heading = (float)Math.atan2(direction.x, direction.y);
        // total speed influenced by the object speed relative to it's targeted speed.
        float speedInfluence = (owner().speed()/((BubbleNode)owner()).targetSpeed());
        
        angleTimer += delta;
        // A turn rate is drawn when one is pending or the interval has elapsed, then applied every
        // frame until the next draw. Example: variance 35 and delta 0.016 give about 0.0098 rad
        // per frame.
        if (turnPending || angleTimer > angleChangeInterval) {
            // the change in angle for this frame.
            angleChange = (float)(Math.toRadians(variance)*delta);
            // randomly invert the angle so the objects go both directions.
            if (random.nextInt()%100 > 50) {
                // Java's % keeps the sign, so the remainder lies in -99..99 and the turn flips
                // only for 51..99.
                angleChange = -angleChange;
            }
            // A faster node waits less between turns. With angleChangeTime left at 0 the interval
            // is 0, so a new turn is drawn every frame.
            angleChangeInterval = angleChangeTime/speedInfluence;
            angleTimer = 0.0f;
            turnPending = false;
        }

        // speedInfluence also scales the turn, so a node above its target speed turns harder.
        heading = heading + (angleChange*speedInfluence);
        float x = FloatMath.sin(heading);
        float y = FloatMath.cos(heading);

        return new PointF(x,y);
    }
    
    private void updateBounce(double delta)
    {
        bounceTimeLeft -= delta;
        
        // Damped oscillation of the icon offset along the bounce direction.
        float offset = 3.0f * FloatMath.sin(bounceTimeLeft * 20);
        // The offset is 3·sin(20·timeLeft) along the collision normal, scaled by t, which falls
        // from 1 to 0 over the bounce.
        float t = bounceTimeLeft / bounceDuration;
        
        float sx = offset * bounceDirection.x * t, sy = offset * bounceDirection.y * t;
        if(owner() instanceof BubbleNode)
        {
            ((BubbleNode)owner()).setIconOffset(new PointF(sx, sy));
        }
        
        // The offset is zeroed at the end so the icon returns to the node's center.
        if(bounceTimeLeft < 0.0f)
        {
            if(owner() instanceof BubbleNode)
            {
                ((BubbleNode)owner()).setIconOffset(new PointF(0.0f, 0.0f));
            }
            bounceTimeLeft = 0.0f;
        }
    }
    
    private void setVelocity(PointF pan)
    {
        owner().setDirection(pan);
        
        // The direction is the raw pan vector and the speed is its length × 30, capped at 1000.
        // Example: (5, 0) gives 150, and (40, 30) gives 1500, capped to 1000.
        float speed = FloatMath.sqrt((pan.x * pan.x) + (pan.y * pan.y));
        speed *= 30;
        speed = Math.min(speed, 1000.0f);
        owner().setSpeed(speed);
    }
    
    private void move(PointF delta)
    {
        float x = owner().position().x + delta.x;
        float y = owner().position().y + delta.y;
        owner().setPosition(new PointF(x,y));
    }
    
    private void resetTurn()
    {

    }
    
    private PointF bounceOff(SceneNode node)
    {
        float maxSpeed = 1000.0f;

        // Get the angle of collision.
        float dx = owner().position().x - node.position().x;
        // The normal points from the other node to this one and is divided by the distance to unit
        // length.
        float dy = owner().position().y - node.position().y;
        float d = FloatMath.sqrt(dx*dx + dy*dy);

        // Normalise the collision vector.
        dx = dx / d;
        dy = dy / d;

        // This node's new direction lies halfway between its old direction and the normal.
        // Example: direction (0, 1) and normal (1, 0) give (0.5, 0.5).
        float xDif = (dx - owner().direction().x);
        float yDif = (dy - owner().direction().y);

        // Determine the bounce angle for this node.
        float bounceX = owner().direction().x + (xDif * 0.5f);
        float bounceY = owner().direction().y + (yDif * 0.5f);

        PointF bounceAngle = new PointF(bounceX, bounceY);

        xDif = (-dx - node.direction().x);
        yDif = (-dy - node.direction().y);
        // Reflect the normal by Pi to apply to the other node.
        float x = node.direction().x + (xDif * 0.5f);
        float y = node.direction().y + (yDif * 0.5f);

        // The other node is sent halfway toward the reversed normal, but only if it allows
        // collision changes.
        if (node.allowCollisionChanges()) {
            node.setDirection(new PointF(x,y));
        }

        // Half the speed gap moves to the slower node. Example: speeds 400 and 200 give dif 100,
        // and both end at 300; with this node the slower one, dif is negative.
        float dif = (owner().speed() - node.speed()) * 0.5f;

        float s = node.speed() + dif;
        if (node.allowCollisionChanges()) {
            node.setSpeed(Math.min(s, maxSpeed));
        }

        // Keep this node between its target speed and the maximum speed.
        s = owner().speed() - dif;
        // Example: speeds 400 and 200 give dif 100, so the other node becomes 300 and this one
        // 300, which lies inside [target speed, 1000].
        if (s > maxSpeed) {
            owner().setSpeed(maxSpeed);
        } else if (s < ((BubbleNode)owner()).targetSpeed()) {
            owner().setSpeed(((BubbleNode)owner()).targetSpeed());
        } else {
            owner().setSpeed(s);
        }

        // A stronger, longer scale wobble than an edge hit, plus a 1.5 s icon oscillation along
        // the collision normal.
        speedFactor = 1.0f;
        collisionDuration = 0.75f;
        collisionTime = collisionDuration;
        scaleSpeed = 0.5f;

        bounceDuration = 1.5f;
        bounceTimeLeft = bounceDuration;
        bounceDirection = new PointF(dx, dy);

        collidedNode = node;

        return bounceAngle;
    }
}
