/*
 * A GLES 2 surface view with a translucent RGBA surface drawn above the window, whose renderer
 * callbacks are forwarded to an optional OpenGLViewDelegate. It keeps a background clear colour
 * that fades toward a target: setTargetBackgroundColour flags a change, updateWithTimestep moves
 * clearColour one step and recomputes the flag, and display pushes the colour to GL while the flag
 * is set before asking the delegate to draw. setupView, called from onSurfaceChanged, sets the
 * viewport and the bounds that display passes on. The fade runs only while the background layer is
 * enabled.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLView extends GLSurfaceView implements OpenGLRendererDelegate{

    private OpenGLViewRenderer renderer;
    private OpenGLContextFactory contextFactory;
    private EGLContext renderContext;
    private EGLContext savedContext;
    private EGLContext currentContext;

    protected boolean backgroundLayerActive;
    /**
     * Gates the fade: when false, setTargetBackgroundColour only stores the target and
     * updateWithTimestep does nothing.
     */
    protected boolean backgroundLayerEnabled;
	private OpenGLViewDelegate delegate = null;
	private Rect bounds;
	private PointF center;
    private boolean backgroundColourChanged;
    /**
     * ARGB colour currently given to glClearColor; it moves toward targetBackgroundColour one fade
     * step at a time.
     */
    private int clearColour;
    private int targetBackgroundColour;
    IntBuffer scratchBuffer1;
    IntBuffer scratchBuffer2;
    IntBuffer scratchBuffer3;
    IntBuffer scratchBuffer4;

    public OpenGLView(Context context) {
        super(context);
        initialise();
    }

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    /**
     * Moves each channel by fadeSpeed*timestep of its remaining distance and returns whether
     * anything moved. With timestep 1, a channel going from 0 to 255 goes to about 51, then about
     * 92, so each call narrows the gap by a fifth. The 0.001 threshold is below one 8-bit unit
     * (1/255), so the fade stops only when every channel equals the target.
     */
    private boolean fadeBackgroundColour(double now, double timestep)
    {
        final float fadeSpeed = 0.2f;
        boolean colourChanged = false;

        float targetR = Color.red(targetBackgroundColour) / 255f;
        float targetG = Color.green(targetBackgroundColour) / 255f;
        float targetB = Color.blue(targetBackgroundColour) / 255f;
        float targetA = Color.alpha(targetBackgroundColour) / 255f;

        float clearR = Color.red(clearColour) / 255f;
        float clearG = Color.green(clearColour) / 255f;
        float clearB = Color.blue(clearColour) / 255f;
        float clearA = Color.alpha(clearColour) / 255f;

        float colourChangeR = targetR - clearR;
        float colourChangeG = targetG - clearG;
        float colourChangeB = targetB - clearB;
        float colourChangeA = targetA - clearA;

        if (Math.abs(colourChangeA) > 0.001f ||
            Math.abs(colourChangeR) > 0.001f ||
            Math.abs(colourChangeG) > 0.001f ||
            Math.abs(colourChangeB) > 0.001f) {

            float step = fadeSpeed * (float)timestep;
            clearA += step * colourChangeA;
            clearR += step * colourChangeR;
            clearG += step * colourChangeG;
            clearB += step * colourChangeB;
            // Color.argb takes alpha first. A channel rising is rounded up and one falling is
            // truncated, so each step moves at least one unit and the fade reaches the target.
            clearColour = Color.argb((int)(colourChangeA > 0 ? Math.ceil(clearA * 255.0f) : clearA * 255.0f),
                    (int)(colourChangeR > 0 ? Math.ceil(clearR * 255.0f) : clearR * 255.0f),
                    (int)(colourChangeG > 0 ? Math.ceil(clearG * 255.0f) : clearG * 255.0f),
                    (int)(colourChangeB > 0 ? Math.ceil(clearB * 255.0f) : clearB * 255.0f));
            colourChanged = true;
        }
        return colourChanged;
    }

    private EGLContext getCurrentEGLContext()
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        return egl.eglGetCurrentContext();
    }

    /**
     * Converts the packed ARGB int into the 0..1 floats GL expects; this sets the colour used by
     * later clears and must run where the GL context is current.
     */
    void applyClearColour()
    {
        float clearR = Color.red(clearColour) / 255f;
        float clearG = Color.green(clearColour) / 255f;
        float clearB = Color.blue(clearColour) / 255f;
        float clearA = Color.alpha(clearColour) / 255f;
        GLES20.glClearColor(clearR, clearG, clearB, clearA);
    }

    public boolean bindContext() {
        return true;
    }

    /**
     * Drops the view's references and detaches the renderer; renderer is null afterwards, so this
     * may be called only once.
     */
    public void cleanup() {
        OffersLog.d("OffersOpenGLView", "cleanup");
        renderContext = null;
        savedContext = null;
        renderer.setView(null);
        renderer = null;
        contextFactory = null;
    }

    /**
     * Re-pushes the clear colour only while a fade step has changed it, then draws through the
     * delegate with the bounds from the last setupView, which are null before the first surface
     * change.
     */
    public void display() {
        if (backgroundLayerEnabled && backgroundColourChanged) {
            applyClearColour();
        }

        if (delegate != null) {
            delegate.openGLViewDrawInRect(this, bounds);
        }
    }

    @Override
    public void doUIDraw() {
        if (delegate != null) {
            delegate.doUIDraw();
        }
    }

    @Override
    public void doUIUpdate() {
        if (delegate != null) {
            delegate.doUIUpdate();
        }
    }
 
    public Rect getBounds() {
        return bounds;
    }

    public boolean hasBackgroundColourChanged()
    {
        return backgroundColourChanged;
    }

    /**
     * Returns early in a layout editor so no GL state is created there. The EGL factory, client
     * version and config chooser are all set before setRenderer, as GLSurfaceView requires.
     */
    public void initialise() {
        OffersLog.d("OffersOpenGLView", "initialise");
        if (isInEditMode()) {
            return;
        }
        
        targetBackgroundColour = Color.TRANSPARENT;
        clearColour = Color.TRANSPARENT;
        backgroundColourChanged = false;
        backgroundLayerEnabled = false;

        scratchBuffer1 = IntBuffer.allocate(1);
        scratchBuffer2 = IntBuffer.allocate(1);
        scratchBuffer3 = IntBuffer.allocate(1);
        scratchBuffer4 = IntBuffer.allocate(1);

        contextFactory = new OpenGLContextFactory();
        setEGLContextFactory(contextFactory);
        setEGLContextClientVersion(2);
        // config chooser is set so that we can have a transparent background
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // A translucent format plus drawing above the window lets transparent clear pixels show
        // what lies beneath the view.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        // create the opengl renderer for this view
        renderer = new OpenGLViewRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called; the controller may switch this to
        // continuous.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public boolean isBackgroundLayerActive() {
        return backgroundLayerActive;
    }

    public boolean isBackgroundLayerEnabled() {
        return backgroundLayerEnabled;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        OffersLog.d("OffersOpenGLView", "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        OffersLog.d("OffersOpenGLView", "onDetachedFromWindow");
    }

	/**
	 * This is not an override, since this view is not a ViewGroup; the controller calls it
	 * directly and so never intercepts touches.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		OffersLog.d("OffersOpenGLView", "onSurfaceChanged - " + width + ", " + height);
		
		// setup view port
		setupView(new Rect(0,0,width, height));

		// The delegate is told only after setupView, so it sees the new viewport and bounds.
		if (delegate != null) {
			delegate.onSurfaceChanged(gl, width, height);
		}
	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		OffersLog.d("OffersOpenGLView", "onSurfaceCreated");
		if (delegate != null) {
			delegate.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
		if (delegate != null) {
			delegate.openGLViewDrawInRect(view, rect);
		}
	}

	public void setBackgroundColourChanged(boolean val)
	{
		backgroundColourChanged = val;
	}

	public void setBackgroundLayerActive(boolean active) {
		backgroundLayerActive = active;
	}

	public void setBackgroundLayerEnabled(boolean enabled) {
		backgroundLayerEnabled = enabled;
	}

	public void setDelegate(OpenGLViewDelegate delegate)
	{
		OffersLog.d("OffersOpenGLView", "setting OpenGLView delegate: " + delegate );
		this.delegate = delegate;
	}

    /**
     * A change is flagged only while the layer is enabled; otherwise the target is stored and no
     * fade runs until the layer is enabled.
     */
    public void setTargetBackgroundColour(int colour)
    {
        targetBackgroundColour = colour;
        if (backgroundLayerEnabled) {
            backgroundColourChanged = true;
        }
    }

    /**
     * Must run on a thread with a current EGL context, or it throws. For bounds (0,0,1080,1920) it
     * sets a 1080x1920 viewport and centre (540,960), enables blending, pushes the clear colour,
     * and caches the extension list while the context is current.
     */
    public void setupView(Rect bounds) {
        OffersLog.d("OffersOpenGLView", "setupView");


        currentContext = getCurrentEGLContext();
        if (currentContext.equals(EGL10.EGL_NO_CONTEXT)) {
        	throw new IllegalStateException("Render thread OpenGL context is invalid");
        }
         
        this.bounds = bounds;
        int screenWidth = this.bounds.width();
        int screenHeight = this.bounds.height();
        center = new PointF(screenWidth * 0.5f, screenHeight * 0.5f);
        OffersLog.d("OffersOpenGLView", "Setting viewport size (0,0," + screenWidth + "," + screenHeight);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glEnable(GLES20.GL_BLEND);
        applyClearColour();
        OpenGLExtensions.cacheOpenGLESExtensions();
    }

    public int targetBackgroundColour() {
        return targetBackgroundColour;
    }

    public boolean unbindContext() {
        return true;
    }

	/**
	 * Overwrites the flag on each tick with whether this step moved the colour, so the flag clears
	 * once the target is reached and display stops re-pushing it.
	 */
	public void updateWithTimestep(double now, double timestep)
	{
		if (backgroundLayerEnabled) {
            backgroundColourChanged = fadeBackgroundColour(now, timestep);
        }
	}
}
