package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import se.lanledor.utils.NIFCallWrapper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RendererTest.Engine.class, RendererTest.EngineDelegate.class, RendererTest.InlineGLSurfaceView.class})
public class RendererTest {
    static final List<String> engine = Collections.synchronizedList(new ArrayList<String>());

    @Implements(JavaNative.class)
    public static class Engine {
        @Implementation protected void InitGame(int w, int h) { engine.add("InitGame " + w + "x" + h); }
        @Implementation protected void SetScreenWidthAndHeight(int w, int h) { engine.add("size " + w + "x" + h); }
        @Implementation protected void UpdateAndRender() { engine.add("UpdateAndRender"); }
    }

    @Implements(Delegate.class)
    public static class EngineDelegate {
        @Implementation protected void continueCreateGame() { engine.add("continueCreateGame"); }
        @Implementation protected void onFacebookStausChanged(int state) { engine.add("facebook " + state); }
        @Implementation protected void onResume() { engine.add("onResume"); }
    }

    @Implements(GLSurfaceView.class)
    public static class InlineGLSurfaceView extends ShadowGLSurfaceView {
        @Implementation public void queueEvent(Runnable r) { r.run(); }
    }

    private Renderer renderer;

    @Before
    public void startGame() throws Exception {
        NIFCallWrapper.Dispose();
        engine.clear();
        RobberybobActivity activity = Game.startGame();
        renderer = activity.getRenderer();
    }

    @Test
    public void firstSizeStartsTheGameLaterOnesReportTheSizeEachFrameRenders() {
        renderer.onSurfaceChanged(Game.GL, 480, 800);
        renderer.onDrawFrame(Game.GL);
        assertEquals(Arrays.asList("InitGame 800x480", "UpdateAndRender", "size 480x800", "UpdateAndRender"), engine);
    }

    @Test
    public void oldVersionMembersReachTheEngine() {
        engine.clear();
        RobberybobActivity.getInstance().getSurfaceView().queInitGame();
        renderer.setFacebookSatus(1);
        renderer.setBackFromReklam();
        assertEquals(Arrays.asList("continueCreateGame"), engine);
        // Handed on with the next frame, once.
        renderer.onDrawFrame(Game.GL);
        renderer.onDrawFrame(Game.GL);
        assertEquals(Arrays.asList("continueCreateGame", "facebook 1", "onResume", "UpdateAndRender",
                "UpdateAndRender"), engine);
    }

    private static int rgba(int r, int g, int b) {
        return ByteBuffer.wrap(new byte[] {(byte) r, (byte) g, (byte) b, (byte) 255})
                .order(ByteOrder.nativeOrder()).getInt();
    }

    @Test
    public void screenshotIsTheNextFrameRightSideUpInItsColours() {
        // GL's rows run bottom-up, each pixel RGBA in memory: red, green below; blue, white above.
        final int[] frame = {rgba(255, 0, 0), rgba(0, 255, 0), rgba(0, 0, 255), rgba(255, 255, 255)};
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels"))
                        ((IntBuffer) args[6]).duplicate().put(frame); // as GL does: the position stays
                    return method.getReturnType() == String.class ? "" : null;
                });
        renderer.onSurfaceChanged(gl, 2, 2);
        renderer.onDrawFrame(gl);
        assertNull(renderer.screenshot);

        renderer.TakeScreenShot();
        renderer.onDrawFrame(gl);
        Bitmap shot = renderer.screenshot;
        assertEquals(Color.BLUE, shot.getPixel(0, 0));
        assertEquals(Color.WHITE, shot.getPixel(1, 0));
        assertEquals(Color.RED, shot.getPixel(0, 1));
        assertEquals(Color.GREEN, shot.getPixel(1, 1));
        assertFalse(Renderer.screenshotRequested);
    }
}
