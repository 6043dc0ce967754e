/*
 * A frame layout that hosts one OpenGLView, created by reflection, and acts as that view's
 * delegate, driving updates and draws through an UpdateProxy. doUpdate asks the view to render,
 * and the view's doUIUpdate and doUIDraw callbacks are forwarded here. doUIUpdate records frame
 * times, logs slow gaps and runs update unless paused, and doUIDraw renders by calling the view's
 * display. The frame interval and update method configure the proxy and choose the view's render
 * mode: when-dirty for TIMER, continuous otherwise. Touch, pause and resume calls go straight to
 * the hosted view, so a view must be added first.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLViewController extends FrameLayout implements OpenGLViewDelegate, UpdateProxyDelegate, ViewController {

    private OpenGLView glView;

    private UpdateProxy updateProxy;
    /**
     * Wall-clock times of the two latest recordFrameTime calls; their gap is the measured timestep
     * that warnIfUpdateSlow checks.
     */
    private Date previousFrameTime;
    private Date currentFrameTime;
    private OfferSession.OffersFrameInterval currentFrameInterval;
    private OfferSession.OffersUpdateMethod currentUpdateMethod;
    /**
     * Nominal seconds per update derived from the frame interval, not a measured value.
     */
    private double timestep;
    private boolean paused;

    public OpenGLViewController(Context context) {
        super(context);
        this.initialise();
    }

    public OpenGLViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialise();
    }

    /**
     * Does nothing before a view is added, which is why onOpenGLViewAdded calls it again.
     */
    void updateRenderMode() {
        if (this.currentUpdateMethod == OfferSession.OffersUpdateMethod.TIMER) {
        	if(glView != null)
        	{
        		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        	}
        }
        else {
        	if(glView != null)
        	{
        		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        	}        	
        }
    }

    /**
     * The class needs a public constructor taking a Context and must be an OpenGLView; any
     * failure, including an exception from that constructor or a failed cast, becomes an
     * IllegalStateException.
     */
    public void addOpenGLViewFromClass(Class<?> viewClass) {
    	
    	OffersLog.d("OffersOpenGLViewController", "addOpenGLViewFromClass: " + viewClass );
    	
        if (viewClass != null) {
            try {
                Constructor<?> ctor = viewClass.getConstructor(Context.class);
                OpenGLView view = (OpenGLView) ctor.newInstance(getContext());
                addView(view);
                onOpenGLViewAdded(view);
            } catch (Throwable e) {
            	e.printStackTrace();
                throw new IllegalStateException("Failed to create OpenGL view");
            }
        }
        else {
            throw new IllegalArgumentException("Invalid view class specified for OpenGLViewController");
        }
    }

    void startUpdates()
    {
        // Recording first makes the next measured gap start now rather than at the previous
        // update.
        recordFrameTime();
        // This is null during initialise until the proxy is built, so the early interval and
        // method setup only records times.
        if (updateProxy != null) {
            updateProxy.startUpdating(currentFrameInterval);
        }
    }

    void stopUpdates()
    {
        if (updateProxy != null) {
            updateProxy.stopUpdating();
        }
    }

    void recordFrameTime()
    {
        previousFrameTime = currentFrameTime;
        currentFrameTime = new Date();
    }

    public void doCleanup() {
        shutdown();
    }

    @Override
    public void doUIDraw() {
        OffersLog.d("OffersOpenGLViewController", "Render start", false);
        render();
        OffersLog.d("OffersOpenGLViewController", "Render end", false);
    }

    @Override
    public void doUIUpdate() {
        // Times are recorded before the paused check, so resuming does not report the paused gap
        // as a slow update.
        recordFrameTime();
        warnIfUpdateSlow();
        if (!paused) {
            OffersLog.d("OffersOpenGLViewController", "Update start", false);
            update();
            OffersLog.d("OffersOpenGLViewController", "Update end", false);
        }
    }

    @Override
    public void doUpdate() {
    	if (glView != null) {
    		glView.requestRender();
    	}
    }

    /**
     * An interval value v gives an expected step of v/60 seconds; for example, v = 2 expects about
     * 0.033 s and warns once a gap reaches 0.333 s, ten times that.
     */
    void warnIfUpdateSlow()
    {
        double actualTimestep = (currentFrameTime.getTime() - previousFrameTime.getTime()) / 1000.0;
        double expectedTimestep = 1.0 / (60.0 / currentFrameInterval.getValue());
        if (actualTimestep >= 10.0 * expectedTimestep) {
            OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. " +
                    "[Timestep = " + actualTimestep +
                    ", Expected = " + expectedTimestep +
                    ", Threshold = " + (10.0 * expectedTimestep) +
                    ", FrameInterval = " + currentFrameInterval + "]");
        }
    }

    @Override
    public OfferSession.OffersFrameInterval frameInterval() {
        return currentFrameInterval;
    }

    public OpenGLView getOpenGLView() {
        return glView;
    }

    /**
     * The interval and method are set before the proxy exists, so neither call reaches the proxy,
     * and the proxy is then built from the values they stored. The recordFrameTime calls leave
     * both frame times non-null, which warnIfUpdateSlow needs.
     */
    public void initialise() {
    	
    	OffersLog.d("OffersOpenGLViewController", "initialise");

        setFrameInterval(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OfferSession.OffersUpdateMethod.TIMER);
        
        paused = false;
        updateProxy = new UpdateProxy(this, currentUpdateMethod, currentFrameInterval);
        setClickable(true);
        recordFrameTime();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Needs a view to be added first; the view always answers false, so children keep
		// receiving touches.
		boolean handled =  getOpenGLView().onInterceptTouchEvent(ev);
		OffersLog.d("OffersOpenGLViewController", "onInterceptTouchEvent returning " + handled, false);
		return handled;
	}

    public void onOpenGLViewAdded(OpenGLView view)
    {
        OffersLog.d("OffersOpenGLViewController", "onOpenGLViewAdded: "+view);
        // The view's callbacks are routed here, and its render mode is set to match the current
        // update method.
        view.setDelegate(this);
        setOpenGLView(view);
        updateRenderMode();
    }

    @Override
    public void onPause() {
    	OffersLog.d("OffersOpenGLViewController", "onPause");
        // GLSurfaceView.onPause pauses its render thread; a view must be added first.
        getOpenGLView().onPause();
    }

    @Override
    public void onResume() {
    	OffersLog.d("OffersOpenGLViewController", "onResume");
        getOpenGLView().onResume();
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		OffersLog.d("OffersOpenGLViewController", "onSurfaceChanged - "+width+", "+height);
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		OffersLog.d("OffersOpenGLViewController", "onSurfaceCreated");		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    boolean handled =  getOpenGLView().onTouchEvent(ev);
		OffersLog.d("OffersOpenGLViewController", "onTouchEvent returning " + handled, false);	    
	    return handled;
	}

	@Override
	public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
		
	}

    public void render() {
        glView.display();
    }

    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval) {
        // Draw-linked updates are held to the LOW interval, whatever was requested.
        if (currentUpdateMethod == OfferSession.OffersUpdateMethod.LINKED_TO_DRAW) {
            frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d("OffersOpenGLViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        // Updates restart only on a real change, and startUpdates passes the new interval to the
        // proxy.
        if (frameInterval != currentFrameInterval) {
            currentFrameInterval = frameInterval;
            timestep = 1.0 / (60.0 / currentFrameInterval.getValue());
            stopUpdates();
            startUpdates();
        }
    }

    public void setOpenGLView(OpenGLView view) {
        glView = view;
    }

    @Override
    public void setPaused(boolean flag) {
        paused = flag;
    }

    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod method) {
        // The proxy is stopped, switched and restarted before the field changes; the render mode
        // is reapplied even when the method is unchanged.
        if (currentUpdateMethod != method) {
            stopUpdates();
            if (updateProxy != null) {
                updateProxy.setUpdateMethod(method);
            }
            startUpdates();
            currentUpdateMethod = method;
        }
        updateRenderMode();
    }

    public void shutdown() {
    	// Clearing the delegate stops view callbacks from reaching this controller; this requires
    	// a view and may run only once, as the proxy is null afterwards.
    	glView.setDelegate(null);
        updateProxy.shutdown();
        updateProxy = null;
    }

    public double timeSinceLastUpdate() {
        return timestep;
    }

    public void update() {
        
    }

    @Override
    public OfferSession.OffersUpdateMethod updateMethod() {
        return currentUpdateMethod;
    }

}
