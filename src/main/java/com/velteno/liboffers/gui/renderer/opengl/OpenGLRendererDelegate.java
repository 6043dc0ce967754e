package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** What OpenGLViewRenderer passes its render-thread callbacks on to. */
public interface OpenGLRendererDelegate {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    /** Advances the scene by one frame; called before doUIDraw. */
    void doUIUpdate();

    void doUIDraw();

    void openGLViewDrawInRect(OpenGLView view, Rect rect);
}
