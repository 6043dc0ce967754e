/*
 * Runs the ContentDownload activity under Robolectric with game content offered from a temporary
 * folder. It checks that the activity asks for a landscape, fullscreen window holding a
 * GLSurfaceView, then creates the sample renderer's surface to start the download. After joining
 * the download thread it checks the file written under the app's external data folder and the
 * success text that has taken the view's place.
 */
package com.renmelor.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.lanledor.rb.Game;

@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearSetting() {
		// Clears the content property after the test so its value can't reach later tests.
		System.clearProperty("com.renmelor.content");
	}

	@Test
	public void rendererStartsDownloadAndScreenSaysItLanded() throws Exception {
		Game.offerContent(tmp.newFolder("content"));

		ContentDownload screen = Robolectric.buildActivity(ContentDownload.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		assertNotEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);

		new SampleRenderer(screen).onSurfaceCreated(Game.GL, null);

		File landed = new File(Environment.getExternalStorageDirectory(), "Android/data/" + screen.getPackageName() + "/rb_assets/level1.dat");
		// Waits for the thread named content-download so the file is read only after it has been
		// written.
		Game.join("content-download");
		assertEquals("level", new String(Files.readAllBytes(landed.toPath())));
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("downloaded successfully"));
	}
}
