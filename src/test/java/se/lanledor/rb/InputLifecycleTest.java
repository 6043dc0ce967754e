/*
 * Drives RobberybobActivity and GLSurface under Robolectric and checks which engine calls touches,
 * keys, lifecycle steps and the activity's static entry points cause, in order and with their
 * arguments, by comparing Engine.heard with expected string lists. Both that list and
 * NIFCallWrapper are static, so each test starts with them emptied. The game-level tests lay the
 * expansion file and launch before asserting, while the touch tests build a bare GLSurface with a
 * Delegate and need no activity.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.lanledor.utils.NIFCallWrapper;
import se.lanledor.utils.leSoundManager;

/** Touch, keys, the activity's life and the engine's calls into it. */
@RunWith(RobolectricTestRunner.class)
public class InputLifecycleTest {
    /**
     * Static list shared with the code under test: entries stay until cleared, so each test and
     * startGame empty it before the part they check.
     */
    private static final List<String> engine = Engine.heard;

    private ActivityController<RobberybobActivity> controller;
    private RobberybobActivity activity;

    @Before
    public void clear() {
        NIFCallWrapper.Dispose();
        engine.clear();
    }

    /**
     * Waits 2.5 s of main-thread time so the delayed game start has run, then empties the list so
     * assertions see only what the test itself causes. It keeps the controller for later lifecycle
     * steps and, unlike Game.startGame, drives no renderer.
     */
    private void startGame() throws Exception {
        Game.layExpansionFile(Game.OBB_SIZE);
        controller = Game.launch();
        Game.idle(2500);
        activity = controller.get();
        engine.clear();
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair and pointer ids 0, 1, … by position, so
     * touch(ACTION_MOVE, 12, 22, 33, 44) gives two pointers at (12,22) and (33,44).
     */
    private static MotionEvent touch(int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int p = 0; p < n; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineAsPairsWithTheirLastPositions() {
        GLSurface view = new GLSurface(RuntimeEnvironment.getApplication(), new Delegate());
        // Puts pointer index 1 into the action's index bits, so the pointer-down below names the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 11, 21, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 33, 44));
        // The first finger lifts: the second is packed down into the first slot.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 12, 22, 35, 45));
        // A new finger takes the first index: the other one moves up a slot with its own position.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 50, 60, 36, 46));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 36, 46));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 36, 46));
        // For fingers still down, each "last" holds their positions from the previous event, and
        // for a finger just added it holds its current position, as in the second entry. ACTION_UP
        // and ACTION_CANCEL both report no touches.
        assertEquals(Arrays.asList(
                "touches 1 [10, 20] last [10, 20] 16",
                "touches 2 [11, 21, 30, 40] last [10, 20, 30, 40] 16",
                "touches 2 [12, 22, 33, 44] last [11, 21, 30, 40] 16",
                "touches 1 [35, 45] last [33, 44] 16",
                "touches 2 [50, 60, 36, 46] last [50, 60, 35, 45] 16",
                "touches 0", "touches 0"), engine);
    }

    @Test
    public void touchesQueuedBeforeTheGlThreadRunsKeepTheirOwnEvent() {
        final List<Runnable> glThread = new ArrayList<>();
        // queueEvent stores the work instead of running it, so all four events are dispatched
        // first; each runnable must still report its own event's positions, not the latest ones.
        GLSurface view = new GLSurface(RuntimeEnvironment.getApplication(), new Delegate()) {
            @Override
            public void queueEvent(Runnable r) {
                glThread.add(r);
            }
        };
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
        for (Runnable r : glThread)
            r.run();
        assertEquals(Arrays.asList(
                "touches 1 [10, 20] last [10, 20] 16",
                "touches 1 [12, 22] last [10, 20] 16",
                "touches 1 [15, 25] last [12, 22] 16",
                "touches 0"), engine);
    }

    @Test
    public void menuPausesTheGameAndBackGoesToIt() throws Exception {
        startGame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The menu press-release pair gives one pause call and the back pair gives one back call,
        // and back leaves the activity running.
        assertEquals(Arrays.asList("onPause false", "back"), engine);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyReachTheViewTheSoundAndTheEngine() throws Exception {
        startGame();
        leSoundManager sound = leSoundManager.getInstance();
        controller.pause();
        assertEquals(Arrays.asList("view pause", "onPause false"), engine);
        assertTrue(sound.audioPaused);

        // Without window focus the sound waits for it.
        controller.windowFocusChanged(false).resume();
        // Index 2, because the two entries from the pause are still in the list.
        assertEquals("view resume", engine.get(2));
        assertTrue(sound.audioPaused);
        controller.windowFocusChanged(true);
        assertFalse(sound.audioPaused);

        engine.clear();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("view pause", "onPause false", "nativeClose"), engine);
        assertFalse(leSoundManager.hasInstance());
    }

    @Test
    public void quitSavesClosesTheEngineOnceAndFinishes() throws Exception {
        startGame();
        RobberybobActivity.quit();
        // idle(0) runs main-thread work that quit posted and that is already due, without moving
        // the clock.
        Game.idle(0);
        assertTrue(activity.isFinishing());
        // finishActivity cleared the delegate: neither pause nor destroy reach the engine.
        controller.pause().stop().destroy();
        // The view's pause still arrives: only the engine calls after quit are missing.
        assertEquals(Arrays.asList("saveProgress", "nativeClose", "view pause"), engine);
    }

    @Test
    public void resetTexturesGcAndMenuButtonsReachTheEngine() throws Exception {
        startGame();
        RobberybobActivity.resetTextures();
        // gc leaves no entry in the expected list.
        RobberybobActivity.gc();
        activity.moveMenuButtons();
        activity.removeLoadingScreen();
        Game.idle(100);
        // Once as the engine asked, once more when the menu banner shows.
        assertEquals(Arrays.asList("resetTextures", "moveMenuButtons true", "moveMenuButtons true"), engine);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theLocaleIsTheLanguageOnly() throws Exception {
        Game.layExpansionFile(Game.OBB_SIZE);
        controller = Game.launch();
        Game.idle(2500);
        assertEquals("de", RobberybobActivity.getDeviceLocale());
        assertTrue(engine.contains("locale de"));
    }

    @Test
    public void getPathNamesTheFolderTheExpansionFileOrTheApk() throws Exception {
        startGame();
        // By default the path is the downloader helpers' save name for the expansion file.
        assertEquals(Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, 110)),
                activity.getPath());
        activity.mbADCDownload = true;
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/se.lanledor.rb/rb_assets", activity.getPath());
        // mbDownloadFiles is private, so it is set through reflection. mbADCDownload is still true
        // here, yet the APK source path is expected, so a false mbDownloadFiles outranks it.
        Field downloadFiles = RobberybobActivity.class.getDeclaredField("mbDownloadFiles");
        downloadFiles.setAccessible(true);
        downloadFiles.setBoolean(activity, false);
        assertEquals(activity.getApplicationInfo().sourceDir, activity.getPath());
    }

    @Test
    public void launchGameDelayedStartsTheGameTwoSecondsLater() throws Exception {
        startGame();
        GLSurface before = activity.getSurfaceView();
        // The splash is made visible first so that hiding it at the delayed start can be seen.
        activity.findViewById(R.id.velteno_splash).setVisibility(View.VISIBLE);
        activity.launchGameDelayed();
        // At 1.9 s the old surface view is still in place, and after 0.2 s more, past 2 s, a new
        // one sits in home_gl.
        Game.idle(1900);
        assertSame(before, activity.getSurfaceView());
        Game.idle(200);
        assertNotSame(before, activity.getSurfaceView());
        LinearLayout home = activity.findViewById(R.id.home_gl);
        assertSame(home, activity.getSurfaceView().getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.velteno_splash).getVisibility());
    }
}
