/*
 * Runs a fullscreen landscape GL surface while a DownloadActivity helper fetches content, then
 * acts on the helper's result. onCreate builds the surface, its renderer and the helper.
 * startDownloadActivity hands the helper the GL handle. Lifecycle and focus changes are forwarded
 * to the helper while it exists, and onResult either shows a text message or ends the process.
 */
package com.renmelor.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmelor.DownloadActivity;
import com.renmelor.IDownloadActivity;

import javax.microedition.khronos.opengles.GL10;

public class ContentDownload extends Activity implements IDownloadActivity {
	
	private GLSurfaceView glSurfaceView;
	private SampleRenderer renderer;
	DownloadActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		glSurfaceView = new GLSurfaceView(this);
		renderer = new SampleRenderer(this);
	    glSurfaceView.setRenderer(renderer);
		setContentView(glSurfaceView);
		activity = new DownloadActivity(this);
        
		// Resolves to the external storage root plus /Android/data/ and the package name, and is
		// used as the helper's asset path.
		String DIR_BASE_PATH = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+this.getPackageName();
		activity.setAssetPath(DIR_BASE_PATH, false);
		Display display = getWindowManager().getDefaultDisplay();						
        int width = display.getWidth();
        int height = display.getHeight();
        System.out.println("@@@ width="+width+" height="+height);
	}
	
	@Override
	protected void onResume() {
		// The helper resumes before the activity itself. Any exception it throws is printed and
		// swallowed, so the activity still resumes.
		try{ if (activity!=null) activity.onResume(); }   catch (Exception e) { e.printStackTrace(); }
		super.onResume();
		glSurfaceView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (activity!=null) 		activity.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		  return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {				
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onResult(String assetPath, int state) {
		
		final TextView tv = new TextView(this);
		// -1 signals a successful download
		if (state==-1) {
			tv.setText("Hello, The content has been downloaded successfully on the handset");
			
			// Posted 20 ms later on the handler's thread. The second setContentView replaces the
			// first, so the text view is what stays on screen.
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					setContentView(glSurfaceView);
					setContentView(tv);	
				}
			};
			
			handler.postDelayed(r, 20);	
			activity.destroyDownloadActvity();
		} else {
			// Any state other than -1 ends the process. System.exit does not return, so the lines
			// after this branch run only on success.
			finish();
			System.exit(0);
		}
		activity.destroyDownloadActvity(); 
		// Once the reference is null, onResume, onWindowFocusChanged and onDestroy stop calling
		// the helper.
		activity = null;
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && activity!=null) {
			activity.onResume();
		}
	}
	
	/**
	 * Requires the helper to exist. After onResult has run, activity is null and this throws
	 * NullPointerException.
	 */
	public void startDownloadActivity(GL10 gl) {
		activity.init(this,this,this,gl);		
	}	
	
	/**
	 * Created during construction, so it posts to the looper of that thread.
	 */
	Handler handler = new Handler();
}
