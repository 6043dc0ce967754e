package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Environment;
import android.view.ViewGroup;

import com.renmelor.DownloadActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main activity in ADC mode: the content comes through the download screen on its GL view. */
@RunWith(RobolectricTestRunner.class)
public class AdcTest {
	private static RobberybobActivity startAdc() {
		Arrays.fill(RobberybobActivity.Products, null); // a fresh process: nothing has filled the product list yet
		ActivityController<RobberybobActivity> controller = Robolectric.buildActivity(RobberybobActivity.class, Game.launcherIntent());
		controller.get().mbADCDownload = true;
		return controller.setup().visible().windowFocusChanged(true).get();
	}

	@Test
	@Config(qualifiers = "w960dp-h640dp-mdpi")
	public void createShowsGameViewWithDownloadScreenAndSplashBySize() throws Exception {
		RobberybobActivity activity = startAdc();
		assertSame(activity.getSurfaceView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		Field splash = DownloadActivity.class.getDeclaredField("splash");
		splash.setAccessible(true);
		assertEquals("title_hd.png", splash.get(activity.mDownloadActivity));
	}

	@Test
	public void finishedDownloadRebuildsScreenAndAdsThenStartsGame() {
		RobberybobActivity activity = startAdc();
		AdManager firstAds = activity.mAdManager;
		activity.onResult("content", -1);
		Game.idle(20);
		assertNotNull(activity.findViewById(R.id.root));
		assertNotSame(firstAds, activity.mAdManager);
		GLSurface gameView = activity.getSurfaceView();
		Game.idle(2000);
		assertSame(gameView, ((ViewGroup) activity.findViewById(R.id.home_gl)).getChildAt(0));
	}

	@Test
	public void storedAdRemoverKeepsAdsOut() {
		RobberybobActivity activity = startAdc();
		activity.getPreferences(0).edit().putBoolean(activity.getPackageName() + ".luxurypack", true).commit();
		AdManager firstAds = activity.mAdManager;
		activity.onResult("content", -1);
		Game.idle(20);
		assertSame(firstAds, activity.mAdManager);
	}

	@Test
	public void pathIsRbAssetsFolder() {
		File expected = new File(Environment.getExternalStorageDirectory(), "Android/data/se.lanledor.rb/rb_assets");
		assertEquals(expected.getAbsolutePath(), startAdc().getPath());
	}
}
