/*
 * Moves a bubble node toward a corner target, lets the user pan or tap it on the way, and reports
 * the outcome as the string returned from update. enter clears the flags and broadcasts a badge
 * request carrying the offer id, so setOfferId should run first. Pan gestures move the node
 * directly and stop the easing toward the target. Lifting the finger after a pan flings the node.
 * The next update then broadcasts a request for the next offer.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeStateTransitionToCorner extends BubbleNodeStateImpl implements TouchEvents,GestureEvents {
    /**
     * Null while easing, "corner" once snapped to the target, and "release" or
     * "releasewithvelocity" after a pan release or a tap.
     */
    private String state;
    private PointF targetPos;
    private String offerId;
    /**
     * Together with tapped and released, cleared only in enter, so once set these flags stay set
     * for the rest of the state.
     */
    private boolean panned;
    private boolean tapped;
    private boolean invertedXAxis;
    private boolean invertedYAxis = false;
    private boolean released;
    /**
     * Assigned only in the pan branch, which also sets panned, so touchesEnded never reads it
     * while it is null.
     */
    private PointF lastDelta;
    public BubbleNodeStateTransitionToCorner(SceneNode owner) {
        super(owner);
    }
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
    private void moveBy(PointF delta) {
        float newXPos = owner().position().x + delta.x;
        float newYPos = owner().position().y + delta.y;
        PointF newPos = new PointF(newXPos, newYPos);
        owner().setPosition(newPos);
    }
    @Override
    public void enter() {
        released = false;
        tapped = false;
        panned = false;
        this.state = null;

        //send broadcast to show the corner overlay
        Intent showBadgeNotificationIntent = new Intent("showbadgenotification");
        showBadgeNotificationIntent.putExtra("ownerhashcode", owner().hashCode());
        showBadgeNotificationIntent.putExtra("offerid", offerId);
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(showBadgeNotificationIntent);
    }
    @Override
    public void touchesBegan(MotionEvent event, View view) {
    }
    @Override
    public void touchesMoved(MotionEvent event, View view) {
    }
    @Override
    public void touchesEnded(MotionEvent event, View view) {
        // Only a finished pan counts as a release; a lift with no pan does nothing here.
        if(panned != false) {
            PointF start = new PointF(event.getX(), event.getY());
            PointF end = new PointF(event.getX(), event.getY());

            float dx = start.x - end.x;
            float dy = start.y - end.y;

            if(this.invertedYAxis == true) {
                dy = -dy;
            }
            if(this.invertedXAxis == true) {
                dx = -dx;
            }
            // Both start and end come from the same event, so dx and dy are zero before this. With
            // lastDelta (10, -4), the node then moves by (5, -2) after halving.
            dx += this.lastDelta.x;
            dy += this.lastDelta.y;

            //slow down touch movement
            dx = dx * .5f;
            dy = dy * .5f;

            PointF delta = new PointF(dx, dy);


            moveBy(delta);
            // The halved last pan step sets both the flight direction and the speed.
            applyVelocity(delta);
            released = true;
        }
    }

    public void setInvertedXAxis (boolean xAxisInverted)
    {
        this.invertedXAxis = xAxisInverted;
    }

    public void setInvertedYAxis (boolean yAxisInverted)
    {
        this.invertedYAxis = yAxisInverted;
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
    }
    @Override
    public void gestureRecognized(GestureRecognizer recognizer) {
        if (recognizer instanceof TapGestureRecognizer) {
            tapped = true;
        } else if (recognizer instanceof PanGestureRecognizer) {
            panned = true;
            // Inversion is written into this object before it is stored, so lastDelta already
            // holds the inverted step.
            PointF delta = ((PanGestureRecognizer) recognizer).getDelta();

            if(this.invertedYAxis == true) {
                delta.y = -delta.y;
            }
            if(this.invertedXAxis == true) {
                delta.x = -delta.x;
            }
            this.lastDelta = delta;
            moveBy(delta);
        }
    }
    @Override
    public String update(double time, double delta) {
        // A single pan stops the easing for the rest of the state, leaving the node where the user
        // put it.
        if(panned == false) {
            //moving to target position
            PointF currentPos = owner().position();
            // Each frame covers 0.1 * delta of the remaining gap. From x = 0 toward 100 with delta
            // = 1, x becomes 10.
            float Xpos = currentPos.x + 0.1f * ((float)delta) * (targetPos.x - currentPos.x);
            float Ypos = currentPos.y + 0.1f * ((float)delta) * (targetPos.y - currentPos.y);
            // The node snaps to the target once both steps fall below 0.005. Otherwise the easing
            // would only approach it and never arrive.
            if(Math.abs(Xpos - currentPos.x) < 0.005f && Math.abs(Ypos - currentPos.y) < 0.005f) {
                owner().setPosition(targetPos);
                this.state = "corner";
            } else{
                currentPos = new PointF(Xpos, Ypos);
                owner().setPosition(currentPos);
            }
        }

        // A release wins over a tap. The flag stays set, so each later update sends the broadcast
        // again.
        if(released == true) {
            Intent moveToNextActiveBubbleNodeIntent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(moveToNextActiveBubbleNodeIntent);
            this.state = "release";
        } else if(tapped == true) {
            Intent moveToNextActiveBubbleNodeIntent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(moveToNextActiveBubbleNodeIntent);
            this.state = "releasewithvelocity";
        }
        return this.state;
    }

    private void applyVelocity(PointF delta) {
        //point the node along the delta
        owner().setDirection(delta);
        //calculate magnitude and apply the multiplier
        float magnitude = 30.0f * FloatMath.sqrt(delta.x * delta.x + delta.y * delta.y);
        // For delta (3, 4) the length is 5 and the speed is 150. The 1000 cap applies from a
        // length of about 33.3.
        owner().setSpeed(Math.min(magnitude, 1000f));

    }

    /**
     * Needed before update runs while no pan has occurred, since the easing reads it each frame.
     */
    public void setTargetPos(PointF pos) {
        this.targetPos = pos;
    }
}
