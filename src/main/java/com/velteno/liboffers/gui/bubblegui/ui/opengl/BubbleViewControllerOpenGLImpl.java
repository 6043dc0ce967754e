package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Handles all bubble view presentation
 * 
 */
public class BubbleViewControllerOpenGLImpl extends OpenGLViewController implements BubbleViewController {

	//! TAG string used for logging
	private static final String TAG = "OffersBubbleViewController";	
	
	//! number of offers currently floating in the view
	private int offersFloating;
	//! flag indicating whether or not we have asked opengl view to draw a background layer
	private boolean backgroundEnabled;
	//! if set, we will grey the background after an offer has been released by a corner tap.
	private boolean greyBackgroundAfterAutoRelease;
	//! index of next bubbleview that we create. this increments each time we create a new bubble
	private int nextBubbleIndex;
	//! projection matrix
	private float[] projectionMatrix = new float[16];
	//! telemetry handler used to report when offers are displayed
	private OfferGuiTelemetryHandler telemetryHandler;
	/*!
	 * broadcast receiver
	 */
	private BubbleViewControllerBroadcastReceiver broadcastReceiver;
	
	/*!
	 * ViewControllerDelegate - notified once this view controller has been cleaned up
	 */
	ViewControllerDelegate viewControllerDelegate;
	
	// Lifecycle Methods
    //-------------------------------------------------------------------------
    public BubbleViewControllerOpenGLImpl(Context context) {
        super(context);
    }

    public BubbleViewControllerOpenGLImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
	
    /*!
     * initialise
     * initialise instance
     */
    @Override
    public void initialise() {
    	super.initialise();
    	offersFloating = 0;
    	backgroundEnabled = false;
    	greyBackgroundAfterAutoRelease = false;
    	nextBubbleIndex = 0;
    	
    	//create a broadcast receiver. this is responsible for handling active offers notification from the offers gui manager
    	broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this,getContext());
    }		

    /*!
     * initialise 
     * initialise with properties
     */
    public void initialise(HashMap<String, Object> properties) {
        // Only keys present in the map change state; absent keys keep the current settings.
        parseProperties(properties);
    }    
    
    /*!
     * cleanup
     * queue cleanup on gl thread
     */
    @Override
    public void cleanup() {
    	OffersLog.d(TAG,"cleanup");
    	// Cleanup is queued on the GL thread because the scenegraph and GL managers are released
    	// there. This method returns before any of that work has run.
    	getOpenGLView().queueEvent( new Runnable() {
    		@Override
    		public void run() {
    			// The delegate is notified only after the GL-side release has finished, and that
    			// notification is posted back to the UI thread through this view's post.
    			doCleanupOnGLThread();
                // notify the delegate on the ui thread that cleanup has finished
                BubbleViewControllerOpenGLImpl.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // setViewControllerDelegate must have been called before cleanup, or this
                        // throws a NullPointerException on the UI thread.
                        viewControllerDelegate.onViewControllerCleanupComplete();
                    }
                });
    		}    		
    	});
    }
    
    protected void doCleanupOnGLThread() {
    	OffersLog.d(TAG,"doCleanupOnGLThread");
    	broadcastReceiver.shutdown();
 
    	//bind context
    	OpenGLView glView = getOpenGLView();
    	// The four singletons are released while this view's context is bound. It is unbound
    	// before the view itself and the base controller are cleaned up.
    	glView.bindContext();
    	//cleanup the managers
    	ThemeManager.releaseInstance();
    	Scenegraph.releaseInstance();
    	TextureManager.releaseInstance();
    	ShaderProgramManager.releaseInstance();
    	//unbind context
    	glView.unbindContext();
    	//tell opengl to cleanup
    	glView.cleanup();
    	
    	//tell opengl controller to cleanup
    	super.doCleanup();
    }    
	
	/*!
	 * parseProperties
	 * parse properties given the dictionary passed
	 */
	@Override
	public void parseProperties(HashMap<String, Object> properties) {
		
		//grab the background layer enabled flag
		Boolean backgroundLayerEnabled_value = (Boolean)properties.get("backgroundLayerEnabled");
		// A missing key or null value leaves the setting alone. The Boolean is unboxed for the
		// comparison, so the view is only told when the value actually changes. If the OpenGL view
		// does not exist yet, only the field is updated. A non-Boolean value under this key throws
		// ClassCastException.
		if (backgroundLayerEnabled_value!=null) {
			if (backgroundLayerEnabled_value != this.backgroundEnabled) {
				this.backgroundEnabled = backgroundLayerEnabled_value;
				//set on view
				if (getOpenGLView()!=null) {
					getOpenGLView().setBackgroundLayerEnabled(backgroundEnabled);
				}
			}
		}
		
		//grab the flag for greying the background of the screen enabled after an offer has been released
		Boolean greyBackgroundAfterAutoRelease_value = (Boolean)properties.get("enableGreyBackgroundAfterAutoRelease");
		// Same rule for the grey flag. It is only read when an offer is released, so nothing else
		// needs updating here.
		if (greyBackgroundAfterAutoRelease_value!=null) {
			if (greyBackgroundAfterAutoRelease_value != greyBackgroundAfterAutoRelease) {
				greyBackgroundAfterAutoRelease = greyBackgroundAfterAutoRelease_value;
			}
		}		
	}
    
	/*
	 * updateBadgeNotification
	 * queue message to opengl thread telling it we have a badge update.
	 */
	@Override
	public void updateBadgeNotification(HashMap<String,Object> data) {
		OffersLog.d(TAG,"updateBadgeNotification");
		// The map is handed to the GL thread as it is and gets a "parentview" entry added there.
		// It belongs to the task from this point on.
		getOpenGLView().queueEvent(new UpdateBadgeNotificationTask(data,this));
	}
	
	/*!
	 * updateBadgeNotificationOnGlThread
	 * create a badge node from the data passed
	 */
	final void updateBadgeNotificationOnGlThread(HashMap<String,Object> data) {
		// Runs on the GL thread. The map is changed in place before it becomes the badge node's
		// data.
		OffersLog.d(TAG,"updateBadgeNotificationOnGLThread");
		
		//alter data to include view so that it can easily be grabbed from the scengraph node
		data.put("parentview", this);
		
		//create the node
		Scenegraph.getInstance().createNode(BadgeNodeOpenGLImpl.class.getName(),true, data, getContext());
	}	
	
	/*!
	 * removeBadgeNotification
	 * queue message to opengl thread telling it we need to shutdown this node
	 */
	@Override
	public void removeBadgeNotification() {
		OffersLog.d(TAG,"removeBadgeNotification");
		getOpenGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				removeBadgeNotificationOnGlThread();
			}			
		});
	}
	
	/*!
	 * removeBadgeNotificationOnGLThread
	 * send shutdown message to any instance of badge node in the scene graph
	 */
	public void removeBadgeNotificationOnGlThread() {
		OffersLog.d(TAG,"removeBadgeNotificationOnGlThread");
		// Only nodes already in the scene are counted, so a badge still waiting to be created or
		// added does not enter this branch.
		if (Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeOpenGLImpl.class) != 0) {
			HashMap<String,Object> data = new HashMap<String,Object>(1);
			data.put("identifier","shutdown");
			Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeOpenGLImpl.class, data);
		}
	}	
	
	/*!
	 * numberOfBubblesActive
	 * find out how many bubbleviews we have displaying
	 */
	@Override
	public int numberOfBubblesActive() {
		// Bubbles queued for creation or for addition are counted too, so requests made in the
		// same frame are seen before they appear. For example, 2 in the scene plus 1 queued for
		// creation gives 3.
		int currentBubbleNodes = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class);
		int bubblesToBeCreated = Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeOpenGLImpl.class);
		int bubblesToBeAddedToScene = Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeOpenGLImpl.class);
	
		//count nodes in the scene plus those still queued for creation or addition
		return currentBubbleNodes + bubblesToBeCreated + bubblesToBeAddedToScene;
	}
	
	/*!
	 * updateBubbleViewForOffer
	 * Called when we should create a bubble view for the offer passed.
	 */
	@Override
	public void updateBubbleViewForOffer(Offer offerData, HashMap<String,Object> offersMetaData) {
		OffersLog.d(TAG,"updateBubbleViewForOffer");
		// The offer and metadata map go to the GL thread unchanged. The map is filled in there, so
		// it belongs to the task after this call.
		getOpenGLView().queueEvent(new UpdateBubbleViewTask(offerData, offersMetaData,this));
	}	
	
	/*!
	 * updateBubbleViewForOfferOnGLThread
	 * create a bubbleview for the offer and add it
	 */
	final void updateBubbleViewForOfferOnGlThread(Offer offerData, HashMap<String,Object> offersMetaData) {
		OffersLog.d(TAG,"updateBubbleViewForOfferOnGLThread");
		
		//store offer data and index in the metadata
		offersMetaData.put("offerData",offerData);
		// nextBubbleIndex is read and incremented only here on the GL thread. Bubbles therefore
		// get 0, 1, 2… in the order their tasks run, and telemetry reports the same number.
		offersMetaData.put("index", Integer.valueOf(nextBubbleIndex));
		offersMetaData.put("emitterClassName", EmitterNodeOpenGLImpl.class.getName());
		
		//create ui for the offer
		String nodeClassString = BubbleNodeOpenGLImpl.class.getName();
		// telemetryHandler must be set before the first bubble task runs. Otherwise the report
		// below throws a NullPointerException after the node is requested, and the index is not
		// incremented.
		Scenegraph.getInstance().createNode(nodeClassString,false, offersMetaData, getContext());
		
		//tell observers that we've displayed this offer with this index
        telemetryHandler.offerWasDisplayedWithIndex(offerData, nextBubbleIndex);	
		
		//increment next bubble index
		++nextBubbleIndex;
	}
	
	/*
	 * offerReleased
	 * queue offerReleased on gl thread
	 */
	@Override
	public void offerReleased(Intent data) {
		OffersLog.d(TAG,"offerReleased");
		HashMap<String,Object> releaseData = new HashMap<String,Object>(2);
		// releaseType is optional. Without it the map stays empty and the release can never count
		// as a corner tap.
		String releaseType = data.getStringExtra("releaseType");
		if (releaseType!=null) {
			releaseData.put("releaseType",releaseType);
		}
		getOpenGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				// releaseData is built fresh on each call and captured by this runnable, so no
				// other release can change it.
				offerReleasedOnGlThread(releaseData);				
			}			
		});
	}
	
	/*!
	 * offerReleasedOnGlThread
	 * the offer is being released - count it as floating and activate the background layer
	 */
	final void offerReleasedOnGlThread(HashMap<String,Object> releaseData) {
		
		OffersLog.d(TAG,"doOfferReleasedOnGLThread");
		
		//determine whether or not we should enter fullscreen view after release occurs
		boolean enableFullscreenAfterRelease = false;
		// Switching to the grey background after release needs three things: greying is requested,
		// the background layer is not already enabled, and the release came from a corner tap.
		if (greyBackgroundAfterAutoRelease && !backgroundEnabled) {
			// A missing releaseType makes this equals check false rather than throwing.
			if ( "cornerTap".equals(releaseData.get("releaseType")) ) {
				enableFullscreenAfterRelease = true;
			}
		}
		
		//increment number of offers floating
		++offersFloating;
		OffersLog.d(TAG,"Number of offers floating =  "+offersFloating);
		
		//if at least one offer is floating, make sure the background layer is active
		if (offersFloating > 0) {
			// For the first floater, the layer goes active and its state is broadcast once. Later
			// floaters only switch on the grey background, and only if a corner tap asks for it.
			if (!getOpenGLView().isBackgroundLayerActive()) {
				
				// This also sets backgroundEnabled, so the tint below applies. It stays enabled
				// for later releases.
				if (enableFullscreenAfterRelease) {
					backgroundEnabled = true;
					getOpenGLView().setBackgroundLayerEnabled(true);
				}
				
				//are we allowed to draw a background layer?
				if (backgroundEnabled) {
					//set view to be active
					getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
				}
				// The layer is marked active even when no tint was set. The tint above, alpha 128
				// of 255, is black at about 50% opacity.
				getOpenGLView().setBackgroundLayerActive(true);
				
				//-- tell other GUI elements that there is an active floater on the screen
				
				//create new broadcast message, stick the state in and send it
				Intent intent = new Intent("offerBackgroundLayerActive");
				// The extra reads the view's state back rather than sending a constant.
				intent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);	
            } else {
            	
            	// Once backgroundEnabled is true this branch is never taken again, so the tint is
            	// set at most once here.
            	if (enableFullscreenAfterRelease && !backgroundEnabled) {
            		//enable background layer on the opengl view if we need it
            		backgroundEnabled = true;
            		getOpenGLView().setBackgroundLayerEnabled(true);
            		//set view to be active
					getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
            	}
            }
		}		
	}
	
	/*!
	 * offerRemoved
	 * the offer has been removed from the view. queue the removal on the gl thread, which may
	 *  deactivate the background on the screen.
	 */
	@Override
	public void offerRemoved(Intent data) {	
		OffersLog.d(TAG,"offerRemoved");
		getOpenGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				offerRemovedOnGlThread();
			}			
		});
	}
	
	/*!
	 * offerRemovedOnGlThread
	 * an offer is no longer floating. when none remain, deactivate the background layer and broadcast its state.
	 */
	final void offerRemovedOnGlThread() {
		OffersLog.d(TAG,"doOfferRemovedOnGLThread");
		// The layer is torn down only when the count reaches exactly zero, i.e. after every
		// released offer has been removed.
		--offersFloating;
		OffersLog.d(TAG,"Number of offers floating =  "+offersFloating);
		if (offersFloating == 0) {
            //de activate background layer
            if (getOpenGLView().isBackgroundLayerActive())
            {
            	//clear the background
            	if (backgroundEnabled) {
                    // Fading to alpha 0 is needed only when a tint could have been set, which
                    // requires backgroundEnabled.
                    getOpenGLView().setTargetBackgroundColour(Color.argb(0, 0, 0, 0));
                }
                //set view to inactive
                getOpenGLView().setBackgroundLayerActive(false);
                
                //create gui active broadcast and tell other stuff that the layer is no longer active
        		Intent intent = new Intent("offerBackgroundLayerActive");
        		// Sends the view's state read back after deactivation, matching the broadcast made
        		// on activation.
        		intent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
        		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
	}
	
	/*
	 * backgroundLayerEnabled
	 * is background layer enabled?
	 */
	@Override
	public boolean backgroundLayerEnabled() {
		return backgroundEnabled;
	}	

	/*!
	 * addBubbleViewFromClass
	 * create view from classname passed
	 */
	@Override
	public void addBubbleViewFromClass(Class<?> bubbleViewClass) {
		
		OffersLog.d(TAG,"addBubbleViewFromClass: "+bubbleViewClass);
		super.addOpenGLViewFromClass(bubbleViewClass);
	}	
	
	/*!
	 * onBubbleViewAdded
	 * called when a bubbleView has been added to our gui manager view
	 */
	@Override
	public void onBubbleViewAdded(BubbleView bubbleView) {
		
		OffersLog.d(TAG,"onBubbleViewAdded: "+bubbleView);
		// The bubble view must be an OpenGLView, or this cast throws ClassCastException.
		super.onOpenGLViewAdded((OpenGLView) bubbleView);
	}	

	/*!
	 * update
	 * update the scenegraph, scaling the timestep against a 30fps target
	 */
	@Override
	public void update() {
		
		//calculate time delta and target delta at 30fps
		double delta = this.timeSinceLastUpdate();
		// 0.0333333333 is one frame at 30 fps. So rate is 1.0 at 30 fps, 0.5 at 60 fps and 2.0 at
		// 15 fps.
		double targetDelta = 0.0333333333;
		double rate = delta / targetDelta;
		
		//build projection matrix
		OpenGLView openGLView = getOpenGLView();
		Rect bounds = openGLView.getBounds();
		// Orthographic projection over the view's bounds: x runs 0..width, y runs 0..height and z
		// runs -1..1. Nodes are placed in pixels with the origin at the bottom-left.
		Matrix.orthoM(projectionMatrix, 0, 0.0f, bounds.width(), 0.0f, bounds.height(), -1.0f, 1.0f);
		
		//update our scenegraph
		openGLView.bindContext();
		
		// A failure in the scenegraph is logged and swallowed, so the view update and the context
		// unbind below still run.
		try {
			Scenegraph.getInstance().update(delta, rate);
		} catch (Throwable throwable) {
			OffersLog.e("BubbleViewControllerViewImpl","Failed to update scenegraph");
			throwable.printStackTrace();
		}
		
		//update opengl view too
		openGLView.updateWithTimestep(delta, rate);
		
		//unbind context
		openGLView.unbindContext();
	}
	
	/*!
	 * openGLViewDrawInRect
	 * draw our gui
	 */
	@Override
	public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
		//ensure the entire frame is cleared
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);	
        
        //draw the scenegraph with this projection matrix
        Scenegraph.getInstance().drawWithProjectionMatrix(this.projectionMatrix);
	}
	
	/*!
	 * setTelemetryHandler()
	 * Set the telemetry handler instance which we use for reporting when bubbles are displayed.
	 */
	@Override
	public void setTelemetryHandler(OfferGuiTelemetryHandler handler) {
		telemetryHandler = handler;
	}
	
    /*!
     * setViewControllerDelegate
     * Sets the delegate instance notified when cleanup of the controller has completed.
     */
	@Override
	public void setViewControllerDelegate(ViewControllerDelegate delegate) {
		viewControllerDelegate = delegate;
	}

	/*!
	 * setBackgroundLayerEnabled
	 */
	@Override
	public void setBackgroundLayerEnabled(boolean enabled) {
		// This only stores the flag; unlike parseProperties, it does not pass the value on to the
		// OpenGL view.
		backgroundEnabled = enabled;
	}
}
