/*
 * Checks that Application.Start, Render.getAllInt and GameCrash.getKey behave alike. Given a key
 * of "abc" plus the Base64 of semicolon-separated fields, each advances two counters in
 * SharedPreferences and shows the key's last field once as a long toast, then stops changing
 * anything.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The three key counters: one job under three names. */
@RunWith(RobolectricTestRunner.class)
public class KeyCounterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * NO_WRAP keeps the encoding on one line with no trailing newline.
     */
    private static String key(String fields) {
        return "abc" + Base64.encodeToString(fields.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Lets the three static methods, each taking a context and a key, be passed to checkCounts as
     * method references.
     */
    interface Counter { void call(Context c, String key); }

    /**
     * With 2 and 1 in the key's second and third fields, the counts stop at 2 and 1: the second
     * call sets both and shows the toast, and the third changes nothing.
     */
    private void checkCounts(Counter counter, String prefs, String first, String second) {
        String key = key("x;2;1;Well done");
        counter.call(context, key);
        SharedPreferences sp = context.getSharedPreferences(prefs, 0);
        assertEquals(1, sp.getInt(first, 0));
        assertNull(ShadowToast.getLatestToast());
        counter.call(context, key);
        assertEquals(2, sp.getInt(first, 0));
        assertEquals(1, sp.getInt(second, 0));
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Clearing the toast record lets the assertNull below show that the third call shows no
        // toast.
        ShadowToast.reset();
        counter.call(context, key);
        assertEquals(2, sp.getInt(first, 0));
        assertEquals(1, sp.getInt(second, 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test public void applicationStartAdvancesCountersUntilLimit() {
        checkCounts(Application::Start, "isAppReadyForReward", "ugU7hM", "zOy5gv");
    }

    @Test public void renderGetAllIntAdvancesCountersUntilLimit() {
        checkCounts(Render::getAllInt, "t", "k", "g");
    }

    @Test public void gameCrashGetKeyAdvancesCountersUntilLimit() {
        checkCounts(GameCrash::getKey, "t", "k", "g");
    }

    /**
     * GameCrash.getKey indexes past the end of a key with only two fields.
     */
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void keyWithTooFewFieldsThrows() {
        GameCrash.getKey(context, key("x;1"));
    }
}
