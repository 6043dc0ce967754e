package com.renmelor.example;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The example's GL renderer: once its surface exists it starts the download screen on the GL
 * thread, and only once, since ContentDownload drops its download activity after the result.
 */
public class SampleRenderer implements GLSurfaceView.Renderer {

	private final ContentDownload owner;
	private boolean downloadStarted = false;

	public SampleRenderer(ContentDownload owner) {
		this.owner = owner;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		if (!downloadStarted) {
			downloadStarted = true;
			owner.startDownloadActivity(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
