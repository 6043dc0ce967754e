/*
 * Checks the main activity when it starts in ADC mode, where a download screen draws on the game's
 * GL view before the game itself appears. The startAdc helper builds the activity, turns the mode
 * on before any lifecycle call, and runs it up to visible and focused. The tests then check three
 * things: the starting layout, that a finished content download rebuilds the screen and the ad
 * manager before the game starts, and that a stored ad-remover keeps the ad manager untouched.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.renmelor.DownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main activity in ADC mode: the content comes through the download screen on its GL view. */
@RunWith(RobolectricTestRunner.class)
public class AdcTest {
	private static RobberybobActivity startAdc() {
		// Products is a static array, so values left by an earlier test would otherwise still be
		// there when the activity starts.
		Arrays.fill(RobberybobActivity.Products, null); // a fresh process: nothing has filled the product list yet
		ActivityController<RobberybobActivity> controller = Robolectric.buildActivity(RobberybobActivity.class, Game.launcherIntent());
		// Set on the controller's instance before setup(), because onCreate runs inside setup()
		// and must already see the ADC flag.
		controller.get().mbADCDownload = true;
		return controller.setup().visible().windowFocusChanged(true).get();
	}

	@Test
	@Config(qualifiers = "w960dp-h640dp-mdpi")
	public void createShowsGameViewWithDownloadScreenAndSplashBySize() throws Exception {
		RobberybobActivity activity = startAdc();
		// The GL view must be the first child of the content frame, with nothing layered beneath
		// it.
		assertSame(activity.getSurfaceView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		Field splash = DownloadActivity.class.getDeclaredField("splash");
		splash.setAccessible(true);
		// Under this 960x640 dp, mdpi configuration the download screen picks the HD title image;
		// the field is private, so it is read by reflection.
		assertEquals("title_hd.png", splash.get(activity.mDownloadActivity));
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearSetting() {
		// The property is process-wide, so each test clears it to keep a content location from
		// reaching the next test.
		System.clearProperty("com.renmelor.content");
	}

	@Test
	public void finishedDownloadRebuildsScreenAndAdsThenStartsGame() throws Exception {
		Game.offerContent(tmp.newFolder("content"));
		RobberybobActivity activity = startAdc();
		AdManager firstAds = activity.mAdManager;
		// The download screen starts on the GL thread once the surface exists.
		activity.getRenderer().onSurfaceCreated(Game.GL, null);
		// Blocks until the download thread ends, so the file and the rebuilt views checked below
		// are already in place.
		Game.join("content-download");
		assertEquals("level", new String(Files.readAllBytes(new File(activity.getPath(), "level1.dat").toPath())));
		assertNotNull(activity.findViewById(R.id.root));
		// A different AdManager instance shows that the ads were built again along with the
		// screen.
		assertNotSame(firstAds, activity.mAdManager);
		GLSurface gameView = activity.getSurfaceView();
		// Lets the posted game start run, which moves the same GL view into the home_gl container.
		Game.idle(2000);
		assertSame(gameView, ((ViewGroup) activity.findViewById(R.id.home_gl)).getChildAt(0));
	}

	@Test
	public void storedAdRemoverKeepsAdsOut() {
		RobberybobActivity activity = startAdc();
		// The ad-remover flag is stored before the result arrives, so the rebuild that onResult
		// (RESULT_OK, -1) triggers sees it and makes no new AdManager.
		activity.getPreferences(0).edit().putBoolean(activity.getPackageName() + ".luxurypack", true).commit();
		AdManager firstAds = activity.mAdManager;
		activity.onResult("content", -1);
		Game.idle(20);
		assertSame(firstAds, activity.mAdManager);
	}
}
