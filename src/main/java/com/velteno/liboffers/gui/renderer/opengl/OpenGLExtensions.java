/*
 * Checks once, on a thread with a current OpenGL ES context, whether the driver's extension string
 * lists the debug marker extension, and keeps the answer in static flags shared by every caller.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

public class OpenGLExtensions {

	private static boolean extensionsCached = false;
	private static boolean debugMarkerSupported = false;

	public static void cacheOpenGLESExtensions() {
		// this must be called on the render thread
		if (extensionsCached == false) {
			String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
			if (extensions != null) {
				String stringSupported = "GL_EXT_debug_marker";
				String[] extensionNames = extensions.split(" ");
				OffersLog.d("Offers", "Caching OpenGL extensions", false);
				for (String extension : extensionNames) {
					OffersLog.d("Offers", "OpenGL extension: " + extension, false);
					if (extension.equals(stringSupported)) {
						debugMarkerSupported = true; 
					}
				}
				// This is set only once a non-null string has been read, so a call made with no
				// current context is retried on the next call.
				extensionsCached = true;
			}
		}
	}
	
	public static void pushGroupMarker(String str) {
	}

	public static void popGroupMarker() {
	}	
}
