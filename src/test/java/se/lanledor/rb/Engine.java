/*
 * Records every call the Java side makes into the engine as a string in one shared list, so tests
 * can assert on what the engine was told and in what order. The Delegate and JavaNative shadows
 * replace the native methods with recorders. The GL view shadow runs queued events at once on the
 * calling thread and notes pause and resume. Tests clear the list themselves, since it is static
 * and outlives each test.
 */
package se.lanledor.rb;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the Java side hands the engine, in order, for the tests (robolectric.properties registers
 * these shadows for every test).
 */
public final class Engine {
    /**
     * Synchronized because calls can come from test threads and the main looper; readers that loop
     * over it still copy it first.
     */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Implements(Delegate.class)
    public static class DelegateShadow {
        @Implementation protected void reportTouches(int n, int[] points, int[] last, int max) {
            // Only the first n coordinate pairs are kept. For n = 1 with points {5, 6, 7, 8}, the
            // entry is "touches 1 [5, 6] last [..]" followed by max.
            heard.add(n == 0 ? "touches 0" : "touches " + n + " " + Arrays.toString(Arrays.copyOf(points, 2 * n))
                    + " last " + Arrays.toString(Arrays.copyOf(last, 2 * n)) + " " + max);
        }
        @Implementation protected void onPause(boolean pause) { heard.add("onPause " + pause); }
        @Implementation protected void onResume() { heard.add("resume"); }
        @Implementation protected void backButtonPressed() { heard.add("back"); }
        @Implementation protected void nativeClose() { heard.add("nativeClose"); }
        @Implementation protected void saveProgress() { heard.add("saveProgress"); }
        @Implementation protected void onResetTextures() { heard.add("resetTextures"); }
        @Implementation protected void moveMenuButtons(boolean move) { heard.add("moveMenuButtons " + move); }
        @Implementation protected void setLocale(String locale) { heard.add("locale " + locale); }
        @Implementation protected void continueCreateGame() { heard.add("continueCreateGame"); }
        @Implementation protected void fbUserDetailsDownloaded(String id, String first, String last, boolean local) {
            heard.add("user " + id + " " + first + " " + last + " " + local);
        }
        @Implementation protected void setFacebookScore(int score, String id) { heard.add("score " + id + " " + score); }
        @Implementation protected void facebookInvitesSent(String[] to) { heard.add("invites " + String.join(",", to)); }
        @Implementation protected void onFacebookStausChanged(int state) { heard.add("status " + state); }
        @Implementation protected void noThanks() { heard.add("noThanks"); }
        @Implementation protected void adLoaded(boolean visible, int width, int height) {
            // Recorded as, for example, "adVisible true 480x75", the form the ad tests compare
            // against.
            heard.add("adVisible " + visible + " " + width + "x" + height);
        }
        @Implementation protected void handleAdsRemoved() { heard.add("adsRemoved"); }
        @Implementation protected void purchaseStateChanged(boolean bought, String productId) {
            heard.add(productId + " bought " + bought);
        }
        @Implementation protected void onPurchasesRestored(boolean success) { heard.add("restored " + success); }
    }

    @Implements(JavaNative.class)
    public static class JavaNativeShadow {
        @Implementation protected void InitGame(int w, int h) { heard.add("InitGame " + w + "x" + h); }
        @Implementation protected void SetScreenWidthAndHeight(int w, int h) { heard.add("size " + w + "x" + h); }
        @Implementation protected void UpdateAndRender() { heard.add("UpdateAndRender"); }
    }

    /** Runs the game view's queued events at once, on the calling thread, and notes its pause and resume. */
    @Implements(GLSurfaceView.class)
    public static class InlineGLSurfaceView extends ShadowGLSurfaceView {
        /**
         * Running the event inline, not on a GL thread, puts its engine calls in heard before
         * queueEvent returns.
         */
        @Implementation public void queueEvent(Runnable r) { r.run(); }
        /**
         * The entry is added before the default shadow handling, so it shows up even if that
         * handling fails.
         */
        @Implementation @Override protected void onPause() { heard.add("view pause"); super.onPause(); }
        @Implementation @Override protected void onResume() { heard.add("view resume"); super.onResume(); }
    }
}
