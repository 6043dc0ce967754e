/*
 * Launches RobberybobActivity from its launcher intent under Robolectric and checks which screen
 * it opens. Without an expansion file it shows the download screen; otherwise it shows a splash
 * that, after 2.5 s of main-thread time, gives way to the GL surface and sets up the game's
 * singletons. It also checks ad removal from a stored flag and that a launcher start on an
 * activity that is not the task root finishes it.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.lanledor.utils.NIFCallWrapper;
import se.lanledor.utils.leGameSpecificData;
import se.lanledor.utils.leSoundManager;

/** The program's start: the main activity from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshProcess() {
        // What a game set up stays in static fields between tests in one sandbox.
        NIFCallWrapper.Dispose();
        if (leSoundManager.hasInstance())
            leSoundManager.cleanup();
        Engine.heard.clear();
    }

    @Test
    public void withoutExpansionFileTheDownloadScreenOpens() {
        // No expansion file is laid, so the download layout with statusText is shown and home_gl
        // is absent.
        RobberybobActivity activity = Game.launch().get();
        assertNotNull(activity.findViewById(R.id.statusText));
        assertNull(activity.findViewById(R.id.home_gl));
    }

    @Test
    public void withExpansionFileTheLoadingScreenThenTheGameStarts() throws Exception {
        Game.layExpansionFile(Game.OBB_SIZE);
        RobberybobActivity activity = Game.launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.velteno_splash).getVisibility());
        // Before the clock moves, the splash shows and no surface view exists yet.
        assertNull(activity.getSurfaceView());

        // With a file of the expected size, no download service is started.
        assertNull("no download", shadowOf(activity.getApplication()).getNextStartedService());
        Game.idle(2500);
        assertEquals(View.GONE, activity.findViewById(R.id.velteno_splash).getVisibility());
        ViewGroup homeGl = activity.findViewById(R.id.home_gl);
        assertSame(activity.getSurfaceView(), homeGl.getChildAt(0));
        assertSame(activity, RobberybobActivity.getInstance());
        assertTrue(leSoundManager.hasInstance());
        assertSame(activity, leGameSpecificData.getInstance().activity);
        assertTrue(NIFCallWrapper.HasIf());
    }

    @Test
    public void removeLoadingScreenDropsAdsWhenAnAdRemoverIsStored() throws Exception {
        RobberybobActivity activity = Game.startGame();
        // commit writes synchronously, so removeLoadingScreen sees the flag. The key is the
        // package name plus ".luxurypack", stored in the activity's own preferences.
        activity.getPreferences(0).edit().putBoolean(activity.getPackageName() + ".luxurypack", true).commit();
        activity.removeLoadingScreen();
        Game.idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.l8_splash).getVisibility());
        assertNull(activity.mAdManager);
        assertTrue(Engine.heard.contains("adsRemoved"));
    }

    @Test
    public void secondLauncherStartOnARunningTaskClosesItself() {
        ActivityController<RobberybobActivity> controller =
                Robolectric.buildActivity(RobberybobActivity.class, Game.launcherIntent());
        // Marking the activity as not the task root before create makes create finish it. The
        // second controller below keeps the default and stays open.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());

        ActivityController<RobberybobActivity> first =
                Robolectric.buildActivity(RobberybobActivity.class, Game.launcherIntent()).create();
        assertFalse(first.get().isFinishing());
    }
}
