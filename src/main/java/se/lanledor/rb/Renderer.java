package se.lanledor.rb;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import se.lanledor.utils.NIFCallWrapper;

/**
 * These callbacks run on the GL thread, so native rendering and screenshots happen there.
 */
public class Renderer implements GLSurfaceView.Renderer
{
	public boolean initialized = false;
	public boolean renderEnabled = true;

	public Bitmap screenshot = null;
	/**
	 * The request is static, so a request made through any instance is served by the next frame
	 * drawn.
	 */
	public static boolean screenshotRequested = false;
	public int width = 0;
	public int height = 0;

	private Delegate mDelegate = null;
	// Set on the UI thread, handed to the engine with the next frame on the GL thread.
	private volatile int miFacebookStatus = -1;
	private volatile boolean mbBackFromReklam = false;

	public Renderer() {
	}

	public Renderer(Context context, Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Runs on the GL thread (GLSurface.queInitGame): the engine goes on creating the game.
	 */
	public void initGame() {
		mDelegate.continueCreateGame();
	}

	/**
	 * Runs on the GL thread (GLSurface.queQuit): the engine saves and closes, then the activity
	 * finishes without closing the engine a second time.
	 */
	public void handleQuit() {
		mDelegate.saveProgress();
		mDelegate.nativeClose();
		final RobberybobActivity activity = RobberybobActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finishActivity();
			}
		});
	}

	/** 1 when the Facebook session is open, else 0. */
	public void setFacebookSatus(int iStatus) {
		miFacebookStatus = iStatus;
	}

	/** The interstitial ad closed: the game goes on. */
	public void setBackFromReklam() {
		mbBackFromReklam = true;
	}

	private void handOnPending() {
		int iStatus = miFacebookStatus;
		if (iStatus >= 0) {
			miFacebookStatus = -1;
			mDelegate.onFacebookStausChanged(iStatus);
		}
		if (mbBackFromReklam) {
			mbBackFromReklam = false;
			mDelegate.onResume();
		}
	}

	public void TakeScreenShot() {
		screenshotRequested = true;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if(mDelegate != null)
			handOnPending();
		
		if(renderEnabled)
			NIFCallWrapper.GetIf().UpdateAndRender();

		if (screenshotRequested) {
			if (screenshot != null) screenshot.recycle();

			// The size comes from onSurfaceChanged. For example, 1080x1920 gives 2,073,600 pixels
			// and an 8,294,400-byte read buffer.
			int pixels_size = width * height; // Fill the ByteBuffer with the pixels
			IntBuffer pixelBuffer = ByteBuffer.allocateDirect(pixels_size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
			gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

			// Convert upside down mirror-reversed image to right-side up normal image.
			int[] pixelArray = new int[pixels_size];
			pixelBuffer.get(pixelArray);

			screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// GL rows run bottom-up. Starting at the last row with a negative stride flips them;
			// for example, width 4 and height 3 read rows at offsets 8, 4 and then 0.
			screenshot.setPixels(pixelArray, pixels_size - width, -width, 0, 0, width, height);

			// Undo color conversion ABGR <-> ARGB.
			short[] pixelToShortArray = new short[pixels_size];
			ShortBuffer pixelBuffer2 = ShortBuffer.wrap(pixelToShortArray);
			screenshot.copyPixelsToBuffer(pixelBuffer2);

			for (int i = 0; i < pixels_size; ++i) {
				short pix = pixelToShortArray[i];
				// Pixel format is RGB 565
				pixelToShortArray[i] = (short)(((pix & 0x1F) << 11) | (pix & 0x7E0) | ((pix & 0xF800) >> 11));
			}

			pixelBuffer2.rewind();
			screenshot.copyPixelsFromBuffer(pixelBuffer2);

			screenshotRequested = false;
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {

		this.width = width;
		this.height = height;

		// InitGame runs only for the first surface. Later size changes only report the new
		// dimensions.
		if( !initialized )
		{
			NIFCallWrapper.GetIf().InitGame( width, height );
			initialized = true;
		}
		else
			NIFCallWrapper.GetIf().SetScreenWidthAndHeight( width, height );
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface drops any screenshot request that is still pending.
		screenshotRequested = false;
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// ADC mode: the download screen starts on the GL thread once the surface exists.
		RobberybobActivity activity = RobberybobActivity.getInstance();
		if (activity != null && activity.mbStartDownloadActivity) {
			activity.mbStartDownloadActivity = false;
			activity.startDownloadActivity(gl);
		}
    }
}
