/*
 * Bridges the GL render thread to an OpenGLView that another thread may swap out or clear at any
 * moment.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView renderer of an OpenGLView: each frame updates the scene, then draws it. After
 * setView(null) the callbacks do nothing.
 */
public class OpenGLViewRenderer implements GLSurfaceView.Renderer {
    /**
     * Volatile so a setView from the UI thread is seen by the render thread's next callback.
     */
    private volatile OpenGLView view;

    public OpenGLViewRenderer(OpenGLView view) {
        this.view = view;
    }

    public void setView(OpenGLView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Read once into a local so a setView(null) racing between the check and the call cannot
        // cause a NullPointerException.
        OpenGLView target = view;
        if (target != null) {
            target.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OpenGLView target = view;
        if (target != null) {
            target.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        OpenGLView target = view;
        if (target != null) {
            // Update first so each frame draws the scene state just computed for it.
            target.doUIUpdate();
            target.doUIDraw();
        }
    }
}
