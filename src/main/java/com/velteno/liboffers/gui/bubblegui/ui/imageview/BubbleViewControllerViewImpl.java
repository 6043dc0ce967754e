package com.velteno.liboffers.gui.bubblegui.ui.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.imageview.ImageViewControllerImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview.EmitterNodeImageViewImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

/**
 * BubbleViewControllerViewImpl displays offers as a Bubble.
 */
public class BubbleViewControllerViewImpl extends ImageViewControllerImpl implements GestureDetector.OnGestureListener, BubbleViewController {

    private GestureDetector gestureDetector;
    private int bubbleIndex;
    ViewControllerDelegate viewControllerDelegate;
    private int backgroundColor;
    private boolean backgroundChanged;
    private int activeOfferCount;
    OfferGuiTelemetryHandler telemetryHandler;
    private SceneNode focusedNode;
    private BubbleViewControllerBroadcastReceiver broadcastReceiver;
    private int overlayColor;
    private boolean layerEnabled;
    private boolean backgroundLayerActive;

    /**
     * BubbleViewControllerViewImpl displays and animates Offers as Bubbles.
     * @param context Current context to describe the current environment.
     */
    public BubbleViewControllerViewImpl(Context context) {
        super(context);

        this.initialise();
    }

    /*
     * initialise method sets up the view controller's state.
     */
    public void initialise ( ) {
        // Both colours start transparent, so no fade runs until offerReleased changes
        // overlayColor.
        this.overlayColor = Color.TRANSPARENT;
        this.backgroundColor = Color.TRANSPARENT;
        this.applyBackgroundColor();
        this.backgroundChanged = false;
        this.layerEnabled = true;

        this.gestureDetector = new GestureDetector(getContext(), this);

        this.bubbleIndex = 0;

        // The receiver registers itself in its constructor, so offer broadcasts reach this
        // controller from here on.
        this.broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this, getContext());
    }

    /**
     * Cleanup method for activity.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        this.broadcastReceiver.shutdown();
        Scenegraph.releaseInstance();
        this.removeAllViews();

        //Notify the delegate once the queued view work has run
        this.post(new Runnable() {
            public void run()
            {
                viewControllerDelegate.onViewControllerCleanupComplete();
            }
        });
    }

    private void applyBackgroundColor ( )
    {
        this.setBackgroundColor(this.backgroundColor);
    }

    /* fadeBackground()
     * Moves the current background colour a step towards the overlay colour.
     * Returns true if the colour changed.
     */
    private boolean fadeBackground(double time, double delta)
    {
        // Channels are normalised to 0..1 so the difference and the 0.001 threshold work on every
        // channel alike.
        float rg = Color.red(overlayColor) / 255.0f;
        float gg = Color.green(overlayColor) / 255.0f;
        float bg = Color.blue(overlayColor) / 255.0f;
        float ag = Color.alpha(overlayColor) / 255.0f;

        float r = Color.red(backgroundColor) / 255.0f;
        float g = Color.green(backgroundColor) / 255.0f;
        float b = Color.blue(backgroundColor) / 255.0f;
        float a = Color.alpha(backgroundColor) / 255.0f;



        float rt = rg - r;
        float gt = gg - g;
        float bt = bg - b;
        float at = ag - a;

        boolean res = false;
        if((Math.abs(at) > 0.001f) || (Math.abs(rt) > 0.001f) || (Math.abs(gt) > 0.001f) || (Math.abs(bt) > 0.001f)) {
            // Each frame moves 0.2 * delta of the remaining gap. From alpha 0 toward 128 with
            // delta = 1, alpha becomes ceil(0.1004 * 255) = 26. A channel rising is rounded up and
            // one falling is truncated, so each step moves at least one unit.
            float deltaV = 0.2f * (float)delta;
            this.backgroundColor = Color.argb((int)(at > 0 ? Math.ceil((a + at * deltaV) * 255) : (a + at * deltaV) * 255),
                    (int)(rt > 0 ? Math.ceil((r + rt * deltaV) * 255) : (r + rt * deltaV) * 255),
                    (int)(gt > 0 ? Math.ceil((g + gt * deltaV) * 255) : (g + gt * deltaV) * 255),
                    (int)(bt > 0 ? Math.ceil((b + bt * deltaV) * 255) : (b + bt * deltaV) * 255));

            res = true;
        }


        return res;
    }


    /**
     * parseProperties called to parse any properties associated with the data configuration.
     * @param properties Properties to read the background layer setting from.
     */
    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // An absent key leaves the current setting unchanged.
        Boolean layerEnabled = (Boolean)properties.get("backgroundLayerEnabled");
        if(layerEnabled != null && layerEnabled!= this.layerEnabled) {
            this.layerEnabled = layerEnabled;
        }
    }

    /**
     * Sets telemetry handler, which is responsible for tracking user events and offer lifecycle.
     * @param telemetryHandler OfferGuiTelemetryHandler Telemetry handler responsible for managing tracking of user based events.
     */
    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler) {
        this.telemetryHandler = telemetryHandler;
    }

    /**
     * Creates a bubble node for a new Offer for display on the GUI.
     * @param offerData Offer data to apply to new view.
     * @param updateProperties Properties passed to the new bubble node.
     */


    @Override
    public void updateBubbleViewForOffer(Offer offerData, HashMap<String, Object> updateProperties)
    {
        // The caller's map is modified and handed to the new node. The index is taken before the
        // increment, so the first offer is shown at index 0.
        updateProperties.put("offerData", offerData);
        updateProperties.put("parentview", this);
        updateProperties.put("index", this.bubbleIndex);
        updateProperties.put("emitterClassName", EmitterNodeImageViewImpl.class.getName());
        Scenegraph.getInstance().createNode(BubbleNodeImageViewImpl.class.getName(), false, updateProperties, getContext());

        // telemetryHandler must be set before the first offer is displayed.
        this.telemetryHandler.offerWasDisplayedWithIndex(offerData, this.bubbleIndex);
        this.bubbleIndex++;
    }

    /**
     * Updates a badgeNode for non-full screen offers.
     * @param nonFullScreenOffers HashMap of non-Fullscreen offers.
     */
    @Override
    public void updateBadgeNotification(HashMap<String, Object> nonFullScreenOffers)
    {
        nonFullScreenOffers.put("parentview", this);
        Scenegraph.getInstance().createNode(BadgeNodeImageViewImpl.class.getName(), false , nonFullScreenOffers, getContext());
    }

    /**
     * Remove any existing badge notification currently on GUI.
     */
    @Override
    public void removeBadgeNotification()
    {
        // The shutdown message is sent only when at least one badge node is already in the scene.
        if(Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeImageViewImpl.class) != 0) {
            //Send a message to shutdown any badge nodes
            HashMap<String, Object> message = new HashMap<String, Object>(1);
            message.put("identifier", "shutdown");
            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeImageViewImpl.class, message);
        }
    }

    /**
     * Returns whether the current renderer has a background layer that is dependent on active offers on the screen.
     * @return always false in this implementation.
     */
    @Override
    public boolean backgroundLayerEnabled ( )
    {
        return false;
    }

    /**
     * Has no effect in this implementation.
     * @param backgroundLayerEnabledBOOL reflecting dependency status.
     */
    @Override
    public void setBackgroundLayerEnabled ( boolean backgroundLayerEnabledBOOL ) {

    }

    /**
     * Per-frame update that fades the background colour while the layer is enabled.
     */
    @Override
    protected void update(double time, double delta)
    {
        if(this.layerEnabled) {
            this.backgroundChanged = this.fadeBackground(time, delta);
            if(this.backgroundChanged) {
                this.applyBackgroundColor();
            }
        }
    }

    /**
     * Sets the delegate that is notified when cleanup is complete.
     */
    @Override
    public void setViewControllerDelegate(ViewControllerDelegate viewControllerDelegate) {
        this.viewControllerDelegate = viewControllerDelegate;
    }

    /**
     * Counts a released offer and activates the background layer for the first one.
     * @param releaseIntent Intent that contains a notification that an offer is ready to be presented to the user.
     */
    @Override
    public void offerReleased(Intent releaseIntent)
    {
        // The count is releases minus removals. Only the first release, while the layer is
        // inactive, dims the background and broadcasts.
        this.activeOfferCount++;
        if (this.activeOfferCount > 0 && this.backgroundLayerActive == false)
        {

            // With the layer disabled the overlay stays transparent, but the layer is still marked
            // active and the broadcast still goes out.
            if(this.layerEnabled) {
                this.overlayColor= Color.argb(128, 0, 0, 0);
            }
            this.backgroundLayerActive = true;

            Intent notifyBackgroundLayer = new Intent("offerBackgroundLayerActive");
            notifyBackgroundLayer.putExtra("active", this.backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(notifyBackgroundLayer);
        }
    }

    /**
     * Counts a removed offer and deactivates the background layer when none are left.
     * @param backgroundLayerIntent Intent that contains a notification that an offer was closed or activated.
     */
    @Override
    public void offerRemoved(Intent backgroundLayerIntent)
    {
        this.activeOfferCount--;
        // Only reaching exactly zero clears the overlay and announces that the layer is inactive.
        if (this.activeOfferCount == 0 && this.backgroundLayerActive == true)
        {
            if(this.layerEnabled) {
                this.overlayColor = Color.TRANSPARENT;
            }
            this.backgroundLayerActive = false;
            Intent notifyBackgroundLayer = new Intent("offerBackgroundLayerActive");
            notifyBackgroundLayer.putExtra("active", this.backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(notifyBackgroundLayer);
        }
    }



    /**
     * Returns current number of active bubbles waiting to be displayed / displayed on GUI.
     * @return int Number of active bubbles.
     */
    @Override
    public int numberOfBubblesActive()
    {
        int numberBubbles = 0;
        // Nodes still waiting to be created or added are counted too, so a bubble counts as soon
        // as it is requested.
        numberBubbles = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class);
        numberBubbles += Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeImageViewImpl.class);
        numberBubbles += Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeImageViewImpl.class);

        return numberBubbles;
    }

    @Override
    public void addBubbleViewFromClass(Class<?> bubbleViewImplClass)
    {

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both colours are cleared, so the view reappears undimmed instead of fading out from the
        // old overlay.
        if(visibility == View.GONE) {
            //Hide the overlay
            this.overlayColor = Color.TRANSPARENT;
            this.backgroundColor = Color.TRANSPARENT;
            applyBackgroundColor();
        }
    }

    /**
     *
     * @param bubbleRenderer BubbleView as a renderable entity that can receive user interaction events.
     */
    @Override
    public void onBubbleViewAdded(BubbleView bubbleRenderer)
    {

    }

    /* onInterceptTouchEvent
     * Intercepts a down event that hits a node, and every later event while a node has focus.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        // A down event is captured only if it hits a node or dismisses offers. Later events in the
        // gesture are captured only while a node holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            //Is the down event on a bubble, then return true
            handled = this.hitTestTouch(event);
        }
        else if (this.focusedNode != null)
        {
            handled = true;
        }
        return handled;
    }

    private boolean hitTestTouch (MotionEvent event)
    {
        // handled stays true both for a hit on a node and for a miss that dismisses offers. Only a
        // miss with no active layer lets the touch pass through.
        boolean handled = true;
        PointF point = new PointF(event.getX(), event.getY());
        SceneNode node = Scenegraph.getInstance().pointCollision(point);

        if(node != null) {
            if (this.focusedNode == null) {
                this.focusedNode = node;
            }
            else if (this.focusedNode != node && this.focusedNode.hitTest(point))
            {
                //focus moves to the hit node while the current node is also hit
                this.focusedNode = node;
            }
        }
        else {
            // Tapping outside every bubble while the dim layer is shown asks for the offers to be
            // dismissed, and the touch is consumed.
            if(this.layerEnabled && backgroundLayerActive) {
                Intent notifyOfferNeedsDismissing = new Intent("dismissoffers");
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(notifyOfferNeedsDismissing);
            } else {
                handled = false;
            }

        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //Send the touch event to the detector for processing (so it knows to fire off events).
        this.gestureDetector.onTouchEvent(event);

        boolean handled = false;

        if(this.focusedNode == null) {
            handled = false;

        } else {


            //Handle other touch events
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    this.dispatchTouchBegan(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.dispatchTouchMoved(event);
                    break;
                case MotionEvent.ACTION_UP:
                    this.dispatchTouchEnded(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.dispatchTouchCancelled(event);
                    break;
                default:
                    break;
            }
            // While a node has focus, every action is consumed, including ones not listed above.
            handled = true;

        }

        return handled;

    }


    private void dispatchTouchBegan(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController","touchesBegan: " + event.toString());

        if(this.focusedNode != null) {
            if (this.focusedNode instanceof TouchEvents) {
                ((TouchEvents)this.focusedNode).touchesBegan(event, this);
            }
        }
    }

    private void dispatchTouchMoved(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesMoved: " + event.toString());
        if(this.focusedNode != null) {
            if(this.focusedNode instanceof TouchEvents) {
                ((TouchEvents)this.focusedNode).touchesMoved(event, this);
            }
        }
    }

    private void dispatchTouchCancelled(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesCancelled: " + event.toString());

        if(this.focusedNode != null) {
            if(this.focusedNode instanceof TouchEvents) {
                ((TouchEvents)this.focusedNode).touchesCancelled(event, this);
            }
            // Focus is cleared when a gesture ends or is cancelled, so the next down event starts
            // with a fresh hit test.
            this.focusedNode = null;
        }
    }

    private void dispatchTouchEnded(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesEnded: " + event.toString());

        if(this.focusedNode != null) {
            if(this.focusedNode instanceof TouchEvents) {
                ((TouchEvents)this.focusedNode).touchesEnded(event, this);
            }
            // The node receives touchesEnded before focus is dropped, so it can still act on the
            // release.
            this.focusedNode = null;
        }
    }


    /**
     * onLayout only passes layout to the superclass on devices below API level 11.
     */
    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b)
    {
        // Layout is passed to the superclass only on API levels below 11 (Honeycomb).
        if(!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            super.onLayout(changed, l, t, r, b);
        }
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onSingleTapUp: " + e.toString());

        if(this.focusedNode != null) {
            if (this.focusedNode instanceof GestureEvents) {
                ((GestureEvents) this.focusedNode).gestureRecognized(new TapGestureRecognizer(e));
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onShowPress: " + e.toString());

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        OffersLog.d("OffersBubbleViewController", "onScroll: " + e1.toString() + e2.toString());


        if(this.focusedNode != null) {
            if (this.focusedNode instanceof GestureEvents) {
                ((GestureEvents) this.focusedNode).gestureRecognized(new PanGestureRecognizer(e1, e2, distanceX, distanceY));
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onLongPress: " + e.toString());

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        OffersLog.d("OffersBubbleViewController", "onFling: " + e1.toString() + e2.toString());


        if(this.focusedNode != null) {
            if (this.focusedNode instanceof GestureEvents) {
            }
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onDown: " + e.toString());

        return true;
    }
}
