package com.velteno.liboffers.gui.renderer.opengl;

/** The controller an OpenGLView passes its renderer's callbacks on to. */
public interface OpenGLViewDelegate extends OpenGLRendererDelegate {
}
