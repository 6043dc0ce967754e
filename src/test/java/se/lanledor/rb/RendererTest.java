/*
 * Drives the Renderer of a started game with GL10 proxies. It checks what reaches the engine on
 * each surface change and frame, which calls are held until the next frame, and screenshots read
 * back through glReadPixels. Graphics run in native mode so the screenshot Bitmap holds real
 * pixels.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import se.lanledor.utils.NIFCallWrapper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererTest {
    private static final List<String> engine = Engine.heard;

    private Renderer renderer;

    @Before
    public void startGame() throws Exception {
        NIFCallWrapper.Dispose();
        // The list is emptied before startGame, so the startup's engine calls stay in it for the
        // first test.
        engine.clear();
        RobberybobActivity activity = Game.startGame();
        renderer = activity.getRenderer();
    }

    @Test
    public void firstSizeStartsTheGameLaterOnesReportTheSizeEachFrameRenders() {
        renderer.onSurfaceChanged(Game.GL, 480, 800);
        renderer.onDrawFrame(Game.GL);
        // The first three entries come from Game.startGame: the 800x480 size starts the game, and
        // only the later 480x800 size is reported as a size.
        assertEquals(Arrays.asList("locale en", "InitGame 800x480", "UpdateAndRender", "size 480x800", "UpdateAndRender"), engine);
    }

    @Test
    public void oldVersionMembersReachTheEngine() {
        engine.clear();
        // queInitGame reaches the engine at once, while the status and the return from the ad wait
        // for a frame.
        RobberybobActivity.getInstance().getSurfaceView().queInitGame();
        renderer.setFacebookSatus(1);
        renderer.setBackFromReklam();
        assertEquals(Arrays.asList("continueCreateGame"), engine);
        // Handed on with the next frame, once.
        renderer.onDrawFrame(Game.GL);
        renderer.onDrawFrame(Game.GL);
        assertEquals(Arrays.asList("continueCreateGame", "status 1", "resume", "UpdateAndRender",
                "UpdateAndRender"), engine);
    }

    /**
     * Packs r, g, b and opaque alpha into one int whose bytes lie in that order in memory, as GL's
     * RGBA bytes do. On a little-endian machine, rgba(255, 0, 0) is 0xFF0000FF.
     */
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
                    // args[6] is the buffer glReadPixels fills. Only that call writes the frame,
                    // and every other call returns an empty string or null.
                    if (method.getName().equals("glReadPixels"))
                        ((IntBuffer) args[6]).duplicate().put(frame); // as GL does: the position stays
                    return method.getReturnType() == String.class ? "" : null;
                });
        renderer.onSurfaceChanged(gl, 2, 2);
        renderer.onDrawFrame(gl);
        // A frame drawn without a request makes no screenshot.
        assertNull(renderer.screenshot);

        renderer.TakeScreenShot();
        renderer.onDrawFrame(gl);
        Bitmap shot = renderer.screenshot;
        // The bitmap's top row is GL's upper row, blue then white, so the rows come out flipped
        // top-down and each pixel equals the opaque Color constant.
        assertEquals(Color.BLUE, shot.getPixel(0, 0));
        assertEquals(Color.WHITE, shot.getPixel(1, 0));
        assertEquals(Color.RED, shot.getPixel(0, 1));
        assertEquals(Color.GREEN, shot.getPixel(1, 1));
        // The request flag is cleared after one screenshot.
        assertFalse(Renderer.screenshotRequested);
    }
}
