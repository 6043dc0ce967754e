/*
 * Drives the offers library's bubble GUI the way a host app would, through an OfferSession and
 * dispatched touches, against an offer server started before each test. It checks what lands on
 * screen, which listener callbacks fire and which broadcast receivers remain. Time advances by
 * pairing real sleeps, which let background fetches progress, with idling the main looper, which
 * runs the GUI's frames; await repeats this until a condition holds. The last tests build state
 * machines, badges and emitters directly and check their numbers.
 */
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
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.bubblegui.ui.imageview.BubbleViewControllerViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode.EmitterType;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview.EmitterNodeImageViewImpl;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.liboffers.utils.DeviceUtils;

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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import se.lanledor.rb.R;

/** The bubble GUI's jobs, driven as a host drives them: through the session and touches. */
@RunWith(RobolectricTestRunner.class)
public class OfferGuiTest {
    /**
     * Application context handed to the session factory and used to look up the private session,
     * the broadcast bus and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records the listener's released and closed calls in arrival order; one test asserts the
     * exact sequence.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private OfferServer server;
    /**
     * Set by activate; tests that close the session themselves set it back to null so stop()
     * doesn't close it a second time.
     */
    private OfferSession session;

    private final OfferSessionListener listener = new OfferSessionListener() {
        public void pauseDrawing() { }
        public void restartDrawing() { }
        public void offersReleased() { heard.add("released"); }
        public void offersClosed() { heard.add("closed"); }
    };

    @Before public void startServer() throws Exception {
        // Each test starts as a new process would: the support library's bus holds no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Two offers of the googleplay type, so activate can wait for exactly two new offers;
        // tests that change how many are released automatically call server.config before
        // activating.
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
        // Works in 10 ms slices: the sleep gives background threads real time, while idleFor moves
        // the looper's clock by the same amount. run(600) makes 60 steps, and run(5) still makes
        // one.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 slices of 10 ms, about 30 seconds, checking the condition before each; the
        // final check turns a timeout into a failed assertion.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) run(10);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Whether the node's state machine is in a state of the type. */
    static boolean inState(Object node, Class<?> state) {
        // Reads the node's stateMachine field and then its current field by reflection; a null
        // current state fails isInstance and gives false.
        return state.isInstance(ReflectionHelpers.getField(ReflectionHelpers.getField(node, "stateMachine"), "current"));
    }

    /** A host whose layout holds the bubble view controller under its id. */
    private BubbleViewControllerViewImpl imageViewHost(Activity host) {
        // With the layout id in place the session draws through this image-view controller;
        // without it, as in the OpenGL tests, the session adds its own controller to the content
        // view.
        BubbleViewControllerViewImpl controller = new BubbleViewControllerViewImpl(host);
        controller.setId(R.id.VeltenoBubbleViewController);
        host.setContentView(controller);
        return controller;
    }

    /** Starts a session, waits for its offers, then shows them over the activity. */
    private void activate(Activity host) throws InterruptedException {
        session = OfferSessionFactory.getInstance(listener, "default", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
        // Both offers from startServer must be fetched before the UI is activated, so that the
        // bubbles have offers to show.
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

    /**
     * ACTION_DOWN records this time and the MOVE and UP events that follow reuse it, so together
     * they form one gesture.
     */
    private static long downTime;

    private static void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Down and up at the same point, with no move between them.
     */
    private static void tap(View view, PointF at) {
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(view, MotionEvent.ACTION_UP, at.x, at.y);
    }

    @Test public void activatedUiShowsACornerBubbleWithBadgeThroughImageViews() throws Exception {
        // No offer is released automatically, so the only bubble is the corner one.
        server.config("numberOfOffersAutoReleased", 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);

        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 1
                && children(controller, BadgeNodeImageViewImpl.class).size() == 1);
        BubbleNodeImageViewImpl bubble = children(controller, BubbleNodeImageViewImpl.class).get(0);
        await(() -> inState(bubble, BubbleNodeStateCorner.class));
        PointF at = bubble.position();
        // In view coordinates y grows downward, so the bottom left corner means a small x and a
        // large y; drawnOver checks the same corner with y below 100, so the two controllers
        // measure y from opposite edges.
        assertTrue("bubble in the bottom left corner: " + at, at.x < 100 && at.y > 370);
    }

    /** Renders the OpenGL controller over the activity until its corner bubble sits in the corner. */
    private static BubbleViewControllerOpenGLImpl drawnOver(Activity host) throws InterruptedException {
        ViewGroup content = host.findViewById(android.R.id.content);
        // Without the layout id the session adds the OpenGL controller directly under
        // android.R.id.content, so the test looks for it among that view's direct children.
        await(() -> children(content, BubbleViewControllerOpenGLImpl.class).size() == 1);
        BubbleViewControllerOpenGLImpl controller = children(content, BubbleViewControllerOpenGLImpl.class).get(0);
        // The test acts as the GL thread: it pulls the view's renderer out by reflection and calls
        // its callbacks itself, so frames advance only when onDrawFrame is called below.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(controller.getOpenGLView(), "renderer");
        renderer.onSurfaceCreated(null, null);
        // What onSurfaceChanged sets up: its EGL context check can't run here, as the EGL classes
        // load outside Robolectric's sandbox.
        ReflectionHelpers.setField(controller.getOpenGLView(), "bounds", new Rect(0, 0, 320, 470));
        // Each poll draws one frame and then await runs the main looper for 10 ms, so frames and
        // session messages interleave until both bubbles exist and one has settled.
        await(() -> {
            renderer.onDrawFrame(null);
            // The offer auto-released and the corner offer, settled in the bottom left corner.
            List<Object> nodes = ReflectionHelpers.getField(Scenegraph.getInstance(), "nodes");
            // Two GL bubble nodes under the default server config; the corner one must be in the
            // corner state and within 100 px of the origin on both axes.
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
        // The controller leaves its parent only after some main-loop time, so the test waits for
        // that before counting nodes.
        await(() -> controller.getParent() == null);
        assertEquals(0, scene.numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class));
        for (String action : new String[] { "activateoffer", "closeoffer", "offerreleased" }) {
            // sendBroadcast returns false when no registered receiver matches the action, so false
            // for each action shows that closing unregistered them.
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
        // A tap pops the bubble out of the controller and opens its offer as a new activity; the
        // assertion accepts either offer's store link.
        await(() -> bubble.getParent() == null && shadowOf(app).peekNextStartedActivity() != null);
        String opened = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(opened, opened.equals("market://details?id=com.example.alpha") || opened.equals("market://details?id=com.example.beta"));
    }

    @Test public void whileOneFloatingBubblePopsATapOnAnotherOnlyBouncesIt() throws Exception {
        // Both offers are released automatically, so two bubbles float and neither sits in the
        // corner.
        server.config("numberOfOffersAutoReleased", 2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);
        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 2
                && children(controller, BubbleNodeImageViewImpl.class).stream().allMatch(node -> inState(node, BubbleNodeStateFloating.class)));
        List<BubbleNodeImageViewImpl> bubbles = children(controller, BubbleNodeImageViewImpl.class);

        tap(controller, bubbles.get(0).position());
        // One 10 ms frame lets the first pop begin before the second tap arrives.
        run(10);
        tap(controller, bubbles.get(1).position());
        await(() -> bubbles.get(0).getParent() == null);
        // 600 ms more would give the second bubble time to be removed as well if the tap had
        // popped it; instead it must still be attached and floating.
        run(600);
        assertTrue("the second bubble still floats", bubbles.get(1).getParent() != null && inState(bubbles.get(1), BubbleNodeStateFloating.class));
    }

    @Test public void dragReleasesTheCornerBubbleItFloatsAndDismissingClosesIt() throws Exception {
        // No automatic release, so the drag itself must release the corner bubble, which the
        // listener then reports as released.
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
        // Four moves of 20 px right and 20 px up each; the asserts below need the bubble 80 px
        // from its start on both axes, so it tracks the finger exactly.
        for (int step = 1; step <= 4; step++) touch(controller, MotionEvent.ACTION_MOVE, start.x + 20 * step, start.y - 20 * step);
        assertEquals(start.x + 80, bubble.position().x, 0.01);
        assertEquals(start.y - 80, bubble.position().y, 0.01);
        touch(controller, MotionEvent.ACTION_UP, start.x + 80, start.y - 80);
        // One frame at a time, so the speed is read before later frames ease it down.
        for (int i = 0; i < 3000 && bubble.speed() <= 100; i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // In view coordinates, up and right means a positive x and a negative y direction.
        assertTrue("flung up and right at speed " + bubble.speed(), bubble.direction().x > 0 && bubble.direction().y < 0 && bubble.speed() > 100);
        await(() -> heard.contains("released"));
        await(() -> bubble.speed() < 100); // it floats, its speed eased down

        touch(controller, MotionEvent.ACTION_DOWN, 310, 10); // a tap beside the bubbles dismisses them
        touch(controller, MotionEvent.ACTION_UP, 310, 10);
        await(() -> heard.contains("closed"));
        await(() -> bubble.getParent() == null); // the dismissed bubble faded and closed
        // Exact order and count: one release from the drag, one close from the dismissal, and no
        // repeats.
        assertEquals("[released, closed]", heard.toString());
    }

    @Test public void deactivatingAndClosingTearTheGuiDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl controller = imageViewHost(host);
        activate(host);
        // Default config: one auto-released bubble plus the corner bubble, two in all.
        await(() -> children(controller, BubbleNodeImageViewImpl.class).size() == 2);
        List<BubbleNodeImageViewImpl> bubbles = children(controller, BubbleNodeImageViewImpl.class);
        Scenegraph scene = Scenegraph.getInstance();

        // Deactivation detaches the controller but keeps the session; closing it afterwards must
        // still remove the nodes from the scene and unregister the receivers.
        session.deactivateUI();
        await(() -> controller.getParent() == null);
        session.closeSession();
        session = null;
        run(100);
        assertEquals("the nodes left the scene", 0, scene.numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class));
        for (BubbleNodeImageViewImpl bubble : bubbles) {
            assertEquals("the bubble's sprite views are detached", 0, bubble.getChildCount());
        }
        // Two more actions than in the OpenGL teardown test, and none of them may still have a
        // receiver.
        for (String action : new String[] { "activateoffer", "closeoffer", "offerreleased", "shownextoffer", "dismissoffers" }) {
            assertFalse(action + " still heard", LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)));
        }
    }

    @Test public void configurationChangeAndRestoreDrawTheBubblesAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        activate(host);
        BubbleViewControllerOpenGLImpl before = drawnOver(host);

        // A configuration change replaces the OpenGL controller: the old one leaves its parent,
        // and a new one must render and settle again.
        session.onConfigurationChanged(host, host.getResources().getConfiguration());
        await(() -> before.getParent() == null);
        BubbleViewControllerOpenGLImpl after = drawnOver(host);
        session.deactivateUI();
        await(() -> after.getParent() == null);
        assertFalse("the controller heard the deactivation end", OfferPrivateSession_.getInstance_(app).isUIActive());

        session.activateUIOverActivity(host, OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        // Activating again after the deactivation gives a third controller, whose state is then
        // saved into the bundle.
        BubbleViewControllerOpenGLImpl saved = drawnOver(host);
        Bundle state = new Bundle();
        session.onSaveInstanceState(host, state);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Restoring over a fresh activity detaches the saved controller and draws a new one over
        // the recreated activity's content view.
        session.onRestoreInstanceState(recreated, state);
        await(() -> saved.getParent() == null);
        drawnOver(recreated);
    }

    @Test public void aGuiStartedAgainDeactivatesAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleViewControllerViewImpl first = imageViewHost(host);
        activate(host);
        await(() -> children(first, BubbleNodeImageViewImpl.class).size() > 0);
        // The session's guiController and its gui field are read by reflection, so the GUI can be
        // deactivated and restarted without going through the session.
        OfferGui gui = ReflectionHelpers.getField(ReflectionHelpers.getField(OfferPrivateSession_.getInstance_(app), "guiController"), "gui");
        List<String> completed = new CopyOnWriteArrayList<String>();

        gui.deactivateUiWithListener(() -> completed.add("first"));
        await(() -> first.getParent() == null);
        // A fresh image-view controller under the same id, since the deactivation detached the
        // first one.
        BubbleViewControllerViewImpl second = imageViewHost(host);
        gui.startDrawingOverActivity(host, OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        await(() -> children(second, BubbleNodeImageViewImpl.class).size() > 0);
        gui.deactivateUiWithListener(() -> completed.add("second"));
        await(() -> second.getParent() == null);
        // Each deactivation calls its own listener once and in order, including the one for the
        // restarted GUI.
        assertEquals("[first, second]", completed.toString());
    }

    @Test public void theOpenGLBackgroundFadesAllTheWayToItsTarget() throws Exception {
        // With the grey background on, the OpenGL view's target colour is black at alpha 128.
        server.config("greyBackground", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        activate(host);
        OpenGLView view = drawnOver(host).getOpenGLView();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "renderer");
        // Draws frames until the clear colour, read by reflection, has stepped all the way to the
        // target rather than stopping short of it.
        await(() -> {
            renderer.onDrawFrame(null);
            return view.targetBackgroundColour() == Color.argb(128, 0, 0, 0)
                    && (int) ReflectionHelpers.getField(view, "clearColour") == view.targetBackgroundColour();
        });
    }

    @Test public void statesSwitchToTheStateTheirUpdateNames() throws Exception {
        // Position (100, 50) and full alpha give the states known starting values to move and fade
        // from.
        BadgeNodeImageViewImpl node = new BadgeNodeImageViewImpl(app); // a plain scene node as owner
        node.setPosition(new PointF(100, 50));
        node.setAlphaMultiplier(1);
        List<Integer> closed = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            // Records the ownerhashcode extra of each closeoffer broadcast, or 0 if it is missing,
            // so the test can match it against this node's hashCode.
            public void onReceive(Context context, Intent intent) { closed.add(intent.getIntExtra("ownerhashcode", 0)); }
        }, new IntentFilter("closeoffer"));
        HashMap<String, Object> properties = new HashMap<String, Object>();
        // A half-second delay, used up by the two 0.25 s updates below.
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
        // In every updateState call here the second argument is 30 times the first: 0.25 and 7.5,
        // 0.1 and 3, 0.2 and 6.
        machine.updateState(0.25, 7.5);
        machine.updateState(0.25, 7.5); // the delay is over: the next state takes the next frame
        assertEquals(100, node.position().x, 0);
        machine.updateState(0.1, 3);
        // One 0.1 s swipe update moves the node from x 100 to 200.
        assertEquals("slides right", 200, node.position().x, 0.01);
        machine.updateState(0.2, 6);    // off the 320 px screen: closes
        // LocalBroadcastManager delivers through the main looper, so a 10 ms run is needed before
        // the receiver sees the broadcast.
        run(10);
        assertEquals(Arrays.asList(node.hashCode()), closed);

        machine.setState("fadeoff");
        machine.updateState(0.25, 7.5);
        // Starting from alpha 1, a 0.25 s update leaves 0.5, half the starting value.
        assertEquals(0.5, node.alphaMultiplier(), 0.001);
        machine.updateState(0.25, 7.5); // faded out: closes
        run(10);
        // Both the swipe and the fade ended in the close state, and each sent one closeoffer.
        assertEquals(2, closed.size());
    }

    @Test public void cornerStatesEnteredAgainForgetTheEarlierPan() throws Exception {
        BubbleNodeImageViewImpl node = new BubbleNodeImageViewImpl(app);
        // Starts away from the corner target (0, 0), so the transition has room to move it closer
        // on both axes.
        node.setPosition(new PointF(200, 200));
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("emitterClassName", EmitterNodeImageViewImpl.class.getName());
        BubbleNodeStateCorner corner = new BubbleNodeStateCorner(node);
        corner.parseProperties(properties);
        BubbleNodeStateTransitionToCorner toCorner = new BubbleNodeStateTransitionToCorner(node);
        toCorner.setTargetPos(new PointF(0, 0));
        StateMachine machine = new StateMachine();
        machine.addState(corner, "corner");
        machine.addState(toCorner, "transtocorner");
        machine.addState(new BubbleNodeStateFadeOff(node), "fadeoff");
        // Each state receives a pan gesture built with -20 and 20 and is then left for fadeoff, so
        // both have seen an earlier pan when entered again.
        for (String state : new String[] { "corner", "transtocorner" }) {
            machine.setState(state);
            machine.gestureRecognized(new PanGestureRecognizer(null, null, -20, 20));
            machine.setState("fadeoff");
        }

        // Entered again, a tap that only lifts the finger leaves the bubble where it is.
        machine.setState("corner");
        PointF at = new PointF(node.position().x, node.position().y);
        // A lone ACTION_UP at the node's own position, with no pan since the state was entered
        // again.
        machine.touchesEnded(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0), null);
        assertEquals(at, node.position());
        // And the transition eases the bubble toward its corner.
        machine.setState("transtocorner");
        machine.updateState(0.1, 3);
        assertTrue("eased toward the corner: " + node.position(), node.position().x < at.x && node.position().y < at.y);
        // Releases the Scenegraph singleton at the end of this test, whose nodes were built
        // outside any session.
        Scenegraph.releaseInstance();
    }

    /**
     * xhdpi means 2 px per dp, which the scale asserts below depend on.
     */
    @Config(qualifiers = "xhdpi")
    @Test public void updatedBadgesKeepTheirScaleAndCorner() throws Exception {
        // Cleared before and after the test, so DeviceUtils' cached values are computed under
        // xhdpi here and not carried into other tests.
        DeviceUtils.clearCacheData();
        ThemeManager.getInstance().setTheme("default");
        RectF screen = DeviceUtils.screenbounds(app);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("text", "2");
        data.put("parentview", new FrameLayout(app));
        HashMap<String, Object> update = new HashMap<String, Object>();
        update.put("identifier", "update");
        update.put("text", "12");

        BadgeNodeImageViewImpl badge = new BadgeNodeImageViewImpl(app);
        badge.initialise(data);
        badge.processMessage(update);
        // A hundred updates with growing time values let the badge finish any size or position
        // change that follows the update message.
        for (int i = 0; i < 100; i++) badge.update(i, 1);
        assertEquals(48, badge.scale().x, 0.01); // "12" is 24 x 16 dp
        assertEquals(32, badge.scale().y, 0.01);
        // Right edge at the screen width and bottom edge at the screen height, at the badge's new
        // size.
        assertEquals("in the bottom right corner", screen.width(), badge.position().x + badge.scale().x, 0.01);
        assertEquals(screen.height(), badge.position().y + badge.scale().y, 0.01);

        BadgeNodeOpenGLImpl glBadge = new BadgeNodeOpenGLImpl(app);
        glBadge.initialise(data);
        // Height taken while the text is still 2, to compare with the height after it becomes 12.
        float height = glBadge.scale().y;
        glBadge.processMessage(update);
        for (int i = 0; i < 100; i++) glBadge.update(i, 1);
        assertEquals("the badge keeps its height", height, glBadge.scale().y, 0.01);
        DeviceUtils.clearCacheData();
    }

    /** The emitted objects' centres, and alpha, of an emitter of the type initialised at (100, 100). */
    private static HashMap<String, Object> emitterProperties(EmitterType type, FrameLayout parent) {
        // Each emitted object uses this image, lasts 1 s and has alpha 0.25.
        HashMap<String, Object> objectProperties = new HashMap<String, Object>();
        objectProperties.put("image", "pop_particle.png");
        objectProperties.put("identifier", "particle");
        objectProperties.put("duration", 1.0f);
        objectProperties.put("alphaMult", 0.25f);
        objectProperties.put("parentview", parent);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("duration", 1.0f);
        // Centre (100, 100) and diameter 80 put the perimeter 40 px from the centre.
        properties.put("position", new PointF(100, 100));
        properties.put("rotation", new PointF());
        properties.put("scale", new PointF(1, 1));
        properties.put("diameter", 80.0f);
        // At 1000 objects a second, a 0.01 s update would emit 10, but only 5 may be active, which
        // is the count the tests expect.
        properties.put("numberOfObjectsToEmitPerSecond", 1000.0f);
        properties.put("maximumNumberOfObjectsActive", 5);
        properties.put("type", type);
        properties.put("objectProperties", objectProperties);
        return properties;
    }

    @Test public void emittersPlaceTheirObjectsOnTheirPerimeterAtTheirStartingAlpha() throws Exception {
        ThemeManager.getInstance().setTheme("default");
        FrameLayout parent = new FrameLayout(app);
        EmitterNodeImageViewImpl emitter = new EmitterNodeImageViewImpl(app);
        emitter.initialise(emitterProperties(EmitterType.ET_PERIMETER, parent));
        emitter.update(0.01, 0.3);
        List<SpriteImageViewImpl> sprites = children(parent, SpriteImageViewImpl.class);
        assertEquals(5, sprites.size());
        for (SpriteImageViewImpl sprite : sprites) {
            // The 2 px sprite is centred on its object.
            assertEquals(40, Math.hypot(sprite.getLeft() + 1 - 100, sprite.getTop() + 1 - 100), 1.5);
            assertEquals(0.25, sprite.getAlpha(), 0.001);
        }

        EmitterNodeOpenGLImpl glEmitter = new EmitterNodeOpenGLImpl(app);
        glEmitter.initialise(emitterProperties(EmitterType.ET_PERIMETER, parent));
        glEmitter.update(0.01, 0.3);
        // The OpenGL emitter's objects and their sprites are read from its fields by reflection.
        List<Object> objects = ReflectionHelpers.getField(glEmitter, "emittedObjects");
        assertEquals(5, objects.size());
        for (Object object : objects) {
            PointF at = ReflectionHelpers.getField(object, "position");
            // Exact here, while the image-view check allows 1.5 px because its sprites sit at
            // whole-pixel layout positions.
            assertEquals(40, Math.hypot(at.x - 100, at.y - 100), 0.01);
            SpriteOpenGLImpl sprite = ReflectionHelpers.getField(object, "sprite");
            assertEquals(0.25, (float) ReflectionHelpers.getField(sprite, "alpha"), 0.001);
        }
    }
}
