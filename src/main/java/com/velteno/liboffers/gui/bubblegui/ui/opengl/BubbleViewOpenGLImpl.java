package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

import android.support.v4.content.LocalBroadcastManager;

/**
 * 
 * OpenGL view which presents offer bubbles and routes touches to scene nodes
 *
 */
public class BubbleViewOpenGLImpl extends OpenGLView implements GestureDetector.OnGestureListener, BubbleView {	
	
    // Member fields
    //-------------------------------------------------------------------------
	/*!
	 * gesture detector
	 */
	private GestureDetector gestureDetector;
	
	/*!
	 * touched node
	 */
	private SceneNode touchedNode;
	
	// Lifecycle Methods
    //-------------------------------------------------------------------------
    public BubbleViewOpenGLImpl(Context context) {
        super(context);
    }

    public BubbleViewOpenGLImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
    
    /*!
     * initialise
     * initialise the view. we overide this so we can start our gesture detector
     * go
     */
    @Override
    public void initialise() {
    	super.initialise();
    	
    	//init gesture detector
    	gestureDetector = new GestureDetector(getContext(),this);
    }    
    
    // internal touch event helpers
    //-------------------------------------------------------------------------  
    /*!
     * shouldprocessevent
     * determine whether or not we should process touch event - e.g. if there is a node which should
     * be processing this event.
     */
    private boolean shouldProcessEvent(MotionEvent event) {
    	OffersLog.d("BubbleView","shouldProcessEvent: "+event, false);
    	//return true if we have at least one node which should process the touch event
    	boolean shouldProcess = false;
    	
    	//get the point of the touch collision and see if there are any nodes in the bounds who 
    	//need to be interacted with
    	PointF touchpoint = new PointF(event.getX(),event.getY());
    	// Full collision pass against the scenegraph, reached only from ACTION_DOWN in
    	// onInterceptTouchEvent.
    	SceneNode interactedNode = Scenegraph.getInstance().pointCollision(touchpoint);
    	if (interactedNode != null) {
    		// A node already held keeps the touch unless the new point also hits it. Only then
    		// does the newly hit node take over.
    		if (touchedNode==null) {
    			touchedNode = interactedNode;
    		} else if (touchedNode!=interactedNode) {
    			//hit test the current touched node; if it is hit too, the touch passes to the new node
    			if (touchedNode.hitTest(touchpoint)) {
    				touchedNode = interactedNode;
    			}
    		}
    		shouldProcess = true;
    	} else if (backgroundLayerEnabled && backgroundLayerActive) {
    		// With no node hit but the background layer enabled and active, the touch is claimed.
    		// A "dismissoffers" intent is also sent so listeners can close floating offers.
    		shouldProcess = true;
    		
    		//there are no nodes to interact with, but we have the background screen active, which means we should tell 
    		//whoever is interested that there has been an interaction with the background screen, so offers can be dismissed
			Intent intent = new Intent("dismissoffers");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);    		
    	} else {
    		//nobody interested in the touch. no interaction with floaters should be taking place
    		shouldProcess = false;
    	}
    	
    	return shouldProcess;
    }
    
	/*!
	 * dispatchTouchesBegan
	 * inform any touched nodes that we are interacting with them
	 */
	private void dispatchTouchesBegan(MotionEvent event) {
		OffersLog.d("BubbleView","touchesBegan: " + event.toString(), false);
		if (touchedNode!=null && touchedNode instanceof TouchEvents) {
			((TouchEvents)touchedNode).touchesBegan(event, this);
		}
	}
	
	/*!
	 * dispatchTouchesMoved
	 * inform touched node that we are still interacting with them
	 */
	private void dispatchTouchesMoved(MotionEvent event) {
		OffersLog.d("BubbleView","touchesMoved: " + event.toString(), false);
		if (touchedNode!=null && touchedNode instanceof TouchEvents) {
			((TouchEvents)touchedNode).touchesMoved(event, this);
		}
	}
	
	/*!
	 * dispatchTouchesCancelled
	 * interaction with touch has finished
	 */
	private void dispatchTouchesCancelled(MotionEvent event) {
		OffersLog.d("BubbleView","touchesCancelled: " + event.toString(), false);
		// Both cancel and end clear touchedNode, so the next ACTION_DOWN starts a fresh collision
		// pass. Nodes that do not implement TouchEvents are released as well.
		if (touchedNode!=null) {
			if (touchedNode instanceof TouchEvents) {
				((TouchEvents)touchedNode).touchesCancelled(event,this);
			}
			//set to null, as we aren't interested anymore
			touchedNode = null;
		}		
	}	
	
	/*!
	 * dispatchTouchesEnded
	 * interaction with touch has finished
	 */
	private void dispatchTouchesEnded(MotionEvent event) {
		OffersLog.d("BubbleView","touchesEnded: " + event.toString(), false);
		if ((touchedNode!=null)) {
			if (touchedNode instanceof TouchEvents) {
				((TouchEvents)touchedNode).touchesEnded(event,this);
			}
			//set to null, as we aren't interested anymore			
			touchedNode = null;
		}
	}
	
    // Gesture Detector Listener
    //-------------------------------------------------------------------------
    /*
     * onDown
     * the user's finger has touched down. we just tell it that we're interested in the gesture only
     */
	@Override
	public boolean onDown(MotionEvent e) {
		OffersLog.d("BubbleView","onDown: "+e.toString(), false);
		// onTouchEvent ignores the detector's return value; whether the event is consumed is
		// decided there.
		return true;
	}

	/*
	 * onFling 
	 * 	fling gestures are not forwarded to nodes
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	OffersLog.d("BubbleView","onFling: "+e1.toString()+e2.toString(), false);
    	if (touchedNode != null) {
    		if (touchedNode instanceof GestureEvents) {
    		}
    	}		
		return true;
	}

	/*!
	 * onLongPress
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		OffersLog.d("BubbleView","onLongPress: "+e.toString(), false);
	}

	/*!
	 * onScroll
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	OffersLog.d("BubbleView","onScroll: "+e1.toString()+e2.toString(), false);
    	if (touchedNode != null) {
    		// The scroll reaches the node as a pan. The distances are those GestureDetector
    		// reports since its previous scroll event.
    		if (touchedNode instanceof GestureEvents) {
    			//pass a pan gesture to the touched node
    			((GestureEvents)touchedNode).gestureRecognized(new PanGestureRecognizer(e1,e2,distanceX,distanceY));
    		}
    	}		
		return true;
	}

	/*!
	 * onShowPress
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		OffersLog.d("BubbleView","onShowPress: "+e.toString(), false);
	}

	/*!
	 * onSingleTapUp
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		OffersLog.d("BubbleView","onSingleTapUp: "+e.toString(), false);
		
		if (touchedNode!=null) {
			// The tap reaches the node as a gesture. The raw ACTION_UP is still delivered
			// separately through touchesEnded.
			if (touchedNode instanceof GestureEvents) {
				((GestureEvents)touchedNode).gestureRecognized(new TapGestureRecognizer(e));
			}
		}
		return true;
	}    
    
    // Touch Events Listener
    //-------------------------------------------------------------------------
	/*!
	 * onTouchEvent 
	 * process this event
	 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	OffersLog.d("BubbleView","onTouchEvent: "+event, false);
    	// The detector is fed before dispatching. On ACTION_UP, onSingleTapUp and onScroll
    	// therefore still see touchedNode before touchesEnded clears it.
    	boolean didHandle = true;
    	
    	//! pass to our gesture detector
    	gestureDetector.onTouchEvent(event);
    	
    	//determine whether or not we should process this node
    	if (touchedNode == null) {
    		// With no node held, the event is consumed only while the background layer is enabled
    		// and active. Otherwise false lets it reach the views underneath.
    		if (backgroundLayerEnabled && backgroundLayerActive) {
    			//we have a background layer active. 
    			//in this case, the user should be able to interact with the background and dismiss messages.
    			OffersLog.d("BubbleView","onTouchEvent - no nodes being interacted with but background active", false);
    			//! there have been no touches on a node, but we have a background active, so we consume the event
    			didHandle = true;
    		} else {
    			OffersLog.d("BubbleView","no nodes being interacted with and background inactive");
    			//! nothing wants the event. let it pass to underlying views.
    			didHandle = false;
    		}
    	} else {
    		
    		// The action is compared unmasked, so pointer down/up events from a second finger
    		// match no case and are not dispatched.
    		int action = event.getAction();
    		
    		OffersLog.d("BubbleView","processing action: " + action, false);
    		
	    	//the user has touches a node. now we process the event in the correct way.
	    	switch (action) {
	    		case MotionEvent.ACTION_DOWN: {
	    			dispatchTouchesBegan(event);	    			
	    			break;
	    		}
	    		
	    		case MotionEvent.ACTION_MOVE: {
	    			dispatchTouchesMoved(event);
	    			break;
	    		}
	    		
	    		case MotionEvent.ACTION_CANCEL: {
	    			dispatchTouchesCancelled(event);
	    			break;
	    		}
	    		
	    		case MotionEvent.ACTION_UP: {
	    			dispatchTouchesEnded(event);
	    			break;
	    		}
	    	}
    	}
    	
    	return didHandle;
    }  

    // Intercept Touch Events Listener
    //-------------------------------------------------------------------------
	/*!
	 * onInterceptTouchEvent
	 * This method is called when a new touch event comes in. if a new touch event comes in (i.e. it's not move) then we perform collision tests on our scenegraph nodes
	 * to see if any of them are interested in handling something.
	 */ 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN runs the collision pass. Later events are intercepted only while a node
    	// is held, so touches on empty space pass through to child views.
    	boolean performWorkInterceptor = false;
    	
    	//see if we should process stuff
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	//this involves a full collision pass. this should only be done when there isn't a matched node we are curently interested in.
	    	performWorkInterceptor = shouldProcessEvent(event);
	    } else {
	    	if (touchedNode!=null) {
	    		performWorkInterceptor = true;
	    	}
	    }
	    	    
	    OffersLog.d("BubbleView","onInterceptTouchEvent: " + performWorkInterceptor, false);
	    
	    //! if there is no touch node, we should tell views underneath to workout that there is a touch event to deal with.
	    //! i.e. we don't want to 'steal' all touches from the scene that we are drawn over
		return performWorkInterceptor;
    }
}
