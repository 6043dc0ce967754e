package com.velteno.liboffers.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.ui.imageview.BubbleViewControllerViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.session.OfferPrivateSession_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import offerserver.OfferServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import se.lanledor.rb.R;
import unnamed.LocalBroadcastManager;

/** The bubble GUI's jobs, driven as a host drives them: through the session and touches. */
@RunWith(RobolectricTestRunner.class)
public class OfferGuiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private OfferServer server;
    private OfferSession session;

    private final OfferSessionListener listener = new OfferSessionListener() {
        public void pauseDrawing() { }
        public void restartDrawing() { }
        public void offersReleased() { heard.add("released"); }
        public void offersClosed() { heard.add("closed"); }
    };

    @Before public void startServer() throws Exception {
        server = OfferServer.start().use()
                .addOffer(1, "Alpha", "googleplay", "com.example.alpha", 2)
                .addOffer(2, "Beta", "googleplay", "com.example.beta", 1);
    }

    @After public void stop() {
        if (session != null) session.closeSession();
        server.stop();
    }

    /** Lets the main loop, and with it the GUI's frames, run for about ms milliseconds. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) run(10);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Whether the node's state machine is in a state of the type. */
    static boolean inState(Object node, Class<?> state) {
        return state.isInstance(ReflectionHelpers.getField(ReflectionHelpers.getField(node, "stateMachine"), "current"));
    }

    /** A host whose layout holds the bubble view controller under its id. */
    private BubbleViewControllerViewImpl imageViewHost(Activity host) {
        BubbleViewControllerViewImpl controller = new BubbleViewControllerViewImpl(host);
        controller.setId(R.id.VeltenoBubbleViewController);
        host.setContentView(controller);
        return controller;
    }

    /** Starts a session, waits for its offers, then shows them over the activity. */
    private void activate(Activity host) throws InterruptedException {
        session = OfferSessionFactory.getInstance(listener, "default", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
        await(() -> OfferPrivateSession_.getInstance_(app).remainingNewOffersToDisplay() == 2);
        session.activateUIOverActivity(host, OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
    }

    static <T> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) found.add(type.cast(group.getChildAt(i)));
        }
        return found;
    }

    private static long downTime;

    private static void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test public void activatedUiShowsACornerBubbleWithBadgeThroughImageViews() throws Exception {
        server.config("numberOfOffersAutoReleased", 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);

        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 1
                && children(controller, BadgeNodeImageViewImpl.class).size() == 1);
        BubbleNodeImageViewImpl bubble = children(controller, BubbleNodeImageViewImpl.class).get(0);
        await(() -> inState(bubble, BubbleNodeStateCorner.class));
        PointF at = bubble.position();
        assertTrue("bubble in the bottom left corner: " + at, at.x < 100 && at.y > 370);
    }

    /** Renders the OpenGL controller over the activity until its corner bubble sits in the corner. */
    private static BubbleViewControllerOpenGLImpl drawnOver(Activity host) throws InterruptedException {
        ViewGroup content = host.findViewById(android.R.id.content);
        await(() -> children(content, BubbleViewControllerOpenGLImpl.class).size() == 1);
        BubbleViewControllerOpenGLImpl controller = children(content, BubbleViewControllerOpenGLImpl.class).get(0);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(controller.getOpenGLView(), "renderer");
        renderer.onSurfaceCreated(null, null);
        // What onSurfaceChanged sets up: its EGL context check can't run here, as the EGL classes
        // load outside Robolectric's sandbox.
        ReflectionHelpers.setField(controller.getOpenGLView(), "bounds", new Rect(0, 0, 320, 470));
        await(() -> {
            renderer.onDrawFrame(null);
            // The offer auto-released and the corner offer, settled in the bottom left corner.
            List<Object> nodes = ReflectionHelpers.getField(Scenegraph.getInstance(), "nodes");
            return Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class) == 2
                    && nodes.stream().anyMatch(node -> node instanceof BubbleNodeOpenGLImpl && inState(node, BubbleNodeStateCorner.class)
                            && ((BubbleNodeOpenGLImpl) node).position().x < 100 && ((BubbleNodeOpenGLImpl) node).position().y < 100);
        });
        return controller;
    }

    @Test public void withoutTheLayoutIdsTheOpenGLRendererDrawsAndCloseTearsItDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        activate(host);
        BubbleViewControllerOpenGLImpl controller = drawnOver(host);

        Scenegraph scene = Scenegraph.getInstance();
        session.closeSession();
        session = null;
        await(() -> controller.getParent() == null);
        assertEquals(0, scene.numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class));
        for (String action : new String[] { "activateoffer", "closeoffer", "offerreleased" }) {
            assertFalse("the bubbles' " + action + " receivers are gone", LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)));
        }
    }

    @Test public void tapOnAFloatingBubblePopsItAndActivatesItsOffer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);
        // The auto-released offer comes in and floats.
        await(() -> heard.contains("released") && inState(children(controller, BubbleNodeImageViewImpl.class).get(0), BubbleNodeStateFloating.class));

        BubbleNodeImageViewImpl bubble = children(controller, BubbleNodeImageViewImpl.class).get(0);
        PointF at = bubble.position();
        touch(controller, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(controller, MotionEvent.ACTION_UP, at.x, at.y);
        await(() -> bubble.getParent() == null && shadowOf(app).peekNextStartedActivity() != null);
        String opened = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.equals("market://details?id=com.example.alpha") || opened.equals("market://details?id=com.example.beta"));
    }

    @Test public void dragReleasesTheCornerBubbleItFloatsAndDismissingClosesIt() throws Exception {
        server.config("numberOfOffersAutoReleased", 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);
        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 1);

        // The bubble follows the finger, then flies off with the last step's velocity.
        BubbleNodeImageViewImpl bubble = children(controller, BubbleNodeImageViewImpl.class).get(0);
        await(() -> inState(bubble, BubbleNodeStateCorner.class));
        PointF start = new PointF(bubble.position().x, bubble.position().y);
        touch(controller, MotionEvent.ACTION_DOWN, start.x, start.y);
        for (int step = 1; step <= 4; step++) touch(controller, MotionEvent.ACTION_MOVE, start.x + 20 * step, start.y - 20 * step);
        assertEquals(start.x + 80, bubble.position().x, 0.01);
        assertEquals(start.y - 80, bubble.position().y, 0.01);
        touch(controller, MotionEvent.ACTION_UP, start.x + 80, start.y - 80);
        await(() -> heard.contains("released"));
        assertTrue("flung up and right at speed " + bubble.speed(), bubble.direction().x > 0 && bubble.direction().y < 0 && bubble.speed() > 100);
        await(() -> bubble.speed() < 100); // it floats, its speed eased down

        touch(controller, MotionEvent.ACTION_DOWN, 310, 10); // a tap beside the bubbles dismisses them
        touch(controller, MotionEvent.ACTION_UP, 310, 10);
        await(() -> heard.contains("closed"));
        await(() -> bubble.getParent() == null); // the dismissed bubble faded and closed
        assertEquals("[released, closed]", heard.toString());
    }

    @Test public void deactivatingAndClosingTearTheGuiDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);
        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 2);
        List<BubbleNodeImageViewImpl> bubbles = children(controller, BubbleNodeImageViewImpl.class);
        Scenegraph scene = Scenegraph.getInstance();

        session.deactivateUI();
        await(() -> controller.getParent() == null);
        session.closeSession();
        session = null;
        run(100);
        assertEquals("the nodes left the scene", 0, scene.numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class));
        for (BubbleNodeImageViewImpl bubble : bubbles) {
            assertEquals("the bubble's sprite views are detached", 0, bubble.getChildCount());
        }
        for (String action : new String[] { "activateoffer", "closeoffer", "offerreleased", "shownextoffer", "dismissoffers" }) {
            assertFalse(action + " still heard", LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)));
        }
    }

    @Test public void configurationChangeAndRestoreDrawTheBubblesAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        activate(host);
        BubbleViewControllerOpenGLImpl before = drawnOver(host);

        session.onConfigurationChanged(host, host.getResources().getConfiguration());
        await(() -> before.getParent() == null);
        BubbleViewControllerOpenGLImpl after = drawnOver(host);
        session.deactivateUI();
        await(() -> after.getParent() == null);
        assertFalse("the controller heard the deactivation end", OfferPrivateSession_.getInstance_(app).isUIActive());

        session.activateUIOverActivity(host, OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        BubbleViewControllerOpenGLImpl saved = drawnOver(host);
        Bundle state = new Bundle();
        session.onSaveInstanceState(host, state);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        session.onRestoreInstanceState(recreated, state);
        await(() -> saved.getParent() == null);
        drawnOver(recreated);
    }

    @Test public void statesSwitchToTheStateTheirUpdateNames() throws Exception {
        BadgeNodeImageViewImpl node = new BadgeNodeImageViewImpl(app); // a plain scene node as owner
        node.setPosition(new PointF(100, 50));
        node.setAlphaMultiplier(1);
        List<Integer> closed = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { closed.add(intent.getIntExtra("ownerhashcode", 0)); }
        }, new IntentFilter("closeoffer"));
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("introDelayTime", 0.5);
        BubbleNodeStateIntroDelay intro = new BubbleNodeStateIntroDelay(node);
        intro.parseProperties(properties);
        intro.setNextState("swipeoffright");
        StateMachine machine = new StateMachine();
        machine.addState(intro, "introdelay");
        machine.addState(new BubbleNodeStateSwipeOffRight(node), "swipeoffright");
        machine.addState(new BubbleNodeStateFadeOff(node), "fadeoff");
        machine.addState(new BubbleNodeStateClose(node), "close");

        machine.setState("introdelay");
        machine.updateState(0.25, 7.5);
        machine.updateState(0.25, 7.5); // the delay is over: the next state takes the next frame
        assertEquals(100, node.position().x, 0);
        machine.updateState(0.1, 3);
        assertEquals("slides right", 200, node.position().x, 0.01);
        machine.updateState(0.2, 6);    // off the 320 px screen: closes
        run(10);
        assertEquals(Arrays.asList(node.hashCode()), closed);

        machine.setState("fadeoff");
        machine.updateState(0.25, 7.5);
        assertEquals(0.5, node.alphaMultiplier(), 0.001);
        machine.updateState(0.25, 7.5); // faded out: closes
        run(10);
        assertEquals(2, closed.size());
    }
}
