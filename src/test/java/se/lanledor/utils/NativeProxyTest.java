/*
 * Checks the wrapper that stands between the game and its native engine interface. A dynamic proxy
 * plays the engine: it logs each call with its arguments and answers fixed values. A GLSurfaceView
 * subclass keeps the runnables handed to queueEvent instead of running them on a GL thread. The
 * first test expects input and notice calls to reach the engine only when those runnables run, in
 * order, while getters and frame calls pass through at once. The second covers the wrapper's
 * static state across Init and Dispose.
 */
package se.lanledor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeProxyTest {
    /** What reached the engine, in order: each call as "Name[args]". */
    private final List<String> engine = new ArrayList<>();
    /** Runnables the view was given to run on its GL thread. */
    private final List<Runnable> queued = new ArrayList<>();

    /**
     * A call with no arguments gets a null args array, hence the "[]" case; Arrays.deepToString
     * prints the int arrays of ReportTouches as [3] and [4]. String methods answer "saved", int
     * methods 5, and the rest null.
     */
    private final leNativeIf nif = (leNativeIf) Proxy.newProxyInstance(leNativeIf.class.getClassLoader(),
            new Class<?>[] {leNativeIf.class}, (proxy, method, args) -> {
                engine.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
                return method.getReturnType() == String.class ? "saved"
                        : method.getReturnType() == int.class ? 5 : null;
            });

    /**
     * Overriding queueEvent means no GL thread runs anything, so the test alone decides when
     * queued work reaches the engine.
     */
    private final GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication()) {
        @Override
        public void queueEvent(Runnable r) {
            queued.add(r);
        }
    };

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * The wrapper's state is static, so it is reset on both sides of every test. Otherwise one
     * test's Init would make the next test's Init a no-op.
     */
    @Before
    @After
    public void dispose() {
        NIFCallWrapper.Dispose();
    }

    @Test
    public void eventsAreQueuedInOrderWhileDirectCallsAnswerAtOnce() {
        NIFCallWrapper.Init(nif, view, activity);
        leNativeIf gl = NIFCallWrapper.GetIf();
        gl.BackButtonPressed();
        gl.ShowToast("Saved", "#000000", "#ffffff");
        gl.DownloadComplete("level2");
        gl.ReportTouches(1, new int[] {3}, new int[] {4}, 0, 0.5);
        assertEquals("saved", gl.GetSaveString());
        assertEquals(5, gl.GetAdReward());
        gl.InitGame(800, 480);
        gl.SetScreenWidthAndHeight(480, 800);
        gl.UpdateAndRender();
        assertEquals(Arrays.asList("GetSaveString[]", "GetAdReward[]", "InitGame[800, 480]",
                "SetScreenWidthAndHeight[480, 800]", "UpdateAndRender[]"), engine);

        // Cleared so that the list below holds only what the queued runnables deliver.
        engine.clear();
        for (Runnable r : queued)
            r.run();
        assertEquals(Arrays.asList("BackButtonPressed[]", "ShowToast[Saved, #000000, #ffffff]",
                "DownloadComplete[level2]", "ReportTouches[1, [3], [4], 0, 0.5]"), engine);
    }

    @Test
    public void getIfFailsBeforeInitAndASecondInitIsIgnoredUntilDispose() {
        // The test expects GetIf to throw NullPointerException while no Init has taken effect.
        try {
            NIFCallWrapper.GetIf();
            fail();
        } catch (NullPointerException expected) {
        }
        // Init with a null engine leaves no interface held, so the Init after it still takes
        // effect.
        NIFCallWrapper.Init(null, view, activity);
        assertFalse(NIFCallWrapper.HasIf());

        NIFCallWrapper.Init(nif, view, activity);
        leNativeIf first = NIFCallWrapper.GetIf();
        NIFCallWrapper.Init(nif, view, activity);
        assertSame(first, NIFCallWrapper.GetIf());

        NIFCallWrapper.Dispose();
        NIFCallWrapper.Init(nif, view, activity);
        // After Dispose, a new Init is expected to build a new wrapper object, not hand back the
        // first.
        assertTrue(NIFCallWrapper.GetIf() != first);
    }
}
