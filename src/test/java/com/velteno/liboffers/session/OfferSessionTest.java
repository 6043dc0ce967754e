/*
 * Drives an offer session end to end against a local OfferServer under Robolectric. Each test
 * starts the server with six offers, gets a session from OfferSessionFactory and waits until the
 * private session singleton holds the filtered feed. It then checks the requests the server
 * logged, analytics hits, the intents the app started and the listener calls. The main looper is
 * idled by hand, so work posted there, such as broadcast delivery and dialog clicks, runs before
 * each check.
 */
package com.velteno.liboffers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.model.Offer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import offerserver.OfferServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.AdvertisingIdProvider;
import unnamed.AnalyticsServiceManager;
import android.support.v4.content.LocalBroadcastManager;

/** The session's jobs, driven as a host (and, for offer events, as the bubble GUI) drives them. */
@RunWith(RobolectricTestRunner.class)
public class OfferSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks are recorded as short words in arrival order, so a test can compare the
     * whole sequence as one string.
     */
    private final List<String> heard = new ArrayList<String>();
    private OfferServer server;
    /**
     * Set by start; stop closes it after each test if it is still non-null.
     */
    private OfferSession session;

    private final OfferSessionListener listener = new OfferSessionListener() {
        public void pauseDrawing() { heard.add("pause"); }
        public void restartDrawing() { heard.add("restart"); }
        public void offersReleased() { heard.add("released"); }
        public void offersClosed() { heard.add("closed"); }
    };

    /**
     * Six offers with different store types, one of them pointing at this app's own package. The
     * first test expects only Alpha, Beta and Gamma to remain after the session filters the feed,
     * which is why start waits for three new offers by default.
     */
    @Before public void startServer() throws Exception {
        server = OfferServer.start().use()
                .addOffer(1, "Alpha", "googleplay", "com.example.alpha", 1)
                .addOffer(2, "Beta", "weblink", "https://offers.example/beta", 1)
                .addOffer(3, "Gamma", "amazon", "com.example.gamma", 1)
                .addOffer(4, "Delta", "interstitial", "com.example.delta", 1)
                .addOffer(5, "Eps", "samsung", "com.example.eps", 1)
                .addOffer(6, "Self", "googleplay", app.getPackageName(), 1);
    }

    /**
     * Runs after every test. The session is null here when a test has already ended it itself.
     */
    @After public void stop() {
        if (session != null) session.closeSession();
        server.stop();
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 10 ms between checks, so it
     * gives up after about 15 seconds plus idle time. If the condition still fails, the final
     * assertion fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The default of three matches the offers the Google Play filter keeps from the server set up
     * in startServer.
     */
    private OfferPrivateSession_ start() throws InterruptedException {
        return start(3);
    }

    /**
     * Gets the public session from the factory and then the private session singleton behind it.
     * It blocks until the feed has been fetched and filtered down to the expected count of new
     * offers.
     */
    private OfferPrivateSession_ start(int offers) throws InterruptedException {
        session = OfferSessionFactory.getInstance(listener, "default", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
        OfferPrivateSession_ s = OfferPrivateSession_.getInstance_(app);
        await(() -> s.remainingNewOffersToDisplay() == offers);
        return s;
    }

    /**
     * Walks the session's offer list by passing back the ids already seen as the filter, until the
     * session returns null. Each offer is keyed by name, so a duplicate name would keep the last
     * one.
     */
    private static Map<String, Offer> offers(OfferPrivateSession s) {
        Map<String, Offer> byName = new HashMap<String, Offer>();
        ArrayList<String> seen = new ArrayList<String>();
        for (Offer o; (o = s.nextOfferDataFromListUsingFilter(seen)) != null; seen.add(o.getId().toString())) byName.put(o.getName(), o);
        return byName;
    }

    /**
     * Counts the logged requests whose text contains the fragment, such as a path or a query part.
     */
    private long requests(String part) {
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }

    /**
     * True when any hit recorded by the AnalyticsServiceManager singleton contains the fragment.
     */
    private static boolean hit(String part) {
        return AnalyticsServiceManager.getInstance().hits().stream().anyMatch(h -> h.contains(part));
    }

    /**
     * Pops the next activity intent the application started and returns its data URI as a string,
     * or null when none was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * The first session makes one feed request and three image requests for the kept offers, none
     * for the filtered ones, and takes its country code from the config. A second session after
     * close must be a new private instance. Yet the feed plus image count stays at four, the same
     * as before, because the new session reads both from the cache.
     */
    @Test public void startFetchesFiltersAndCachesTheFeed() throws Exception {
        OfferPrivateSession_ s = start();
        assertEquals("[Alpha, Beta, Gamma]", new java.util.TreeSet<String>(offers(s).keySet()).toString());
        assertEquals(1, requests("/offers/offersfeed"));
        assertEquals(3, requests("/images/"));
        assertEquals(0, requests("offer4") + requests("offer5") + requests("offer6"));
        assertEquals("GB", s.getOfferConfig().getCountryCode());

        session.closeSession();
        assertNotSame(s, start());
        assertEquals("a new session reads feed and images from the cache", 4, requests("/offers/offersfeed") + requests("/images/"));
    }

    /**
     * With the feed down, the session is expected to try the feed three times and then stop. The
     * extra sleep and idle check that no fourth request follows, and that no data or config is
     * left on the private session.
     */
    @Test public void failedFetchIsReportedAndRetriedNotThrown() throws Exception {
        server.setFeedDown(true);
        session = OfferSessionFactory.getInstance(listener, "default", OfferSession.StoreType.STORE_TYPE_AMAZON, app);
        await(() -> requests("/offers/offersfeed") == 3);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, requests("/offers/offersfeed"));
        OfferPrivateSession_ s = OfferPrivateSession_.getInstance_(app);
        assertFalse(s.offerDataAvailable());
        assertNull(s.getOfferConfig());
    }

    /**
     * Alpha and Gamma open their store URIs at once. Beta, a web link, first shows a dialog, and
     * the browser opens only after its positive button is clicked. Bare, a web link with no
     * address, opens nothing. An activation with index i is expected in analytics as name/i+1; for
     * example, index 0 gives Alpha/1.
     */
    @Test public void activationOpensStoresOrAsksThenOpensTheBrowser() throws Exception {
        server.config("telemetryStreams", "ev").config("googleAccount", "UA-activate").addOffer(7, "Bare", "weblink", null, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Four offers are expected now, because Bare joins the three the filter keeps.
        OfferPrivateSession_ s = start(4);
        session.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_MEDIUM);
        Map<String, Offer> offers = offers(s);

        s.activateOfferWithIndex(offers.get("Alpha"), 0);
        assertEquals("market://details?id=com.example.alpha", nextStarted());
        s.activateOfferWithIndex(offers.get("Gamma"), 1);
        assertEquals("amzn://apps/android?p=com.example.gamma", nextStarted());

        s.activateOfferWithIndex(offers.get("Beta"), 2);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull("the browser waits for the dialog", nextStarted());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so that work queued by the click has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://offers.example/beta", nextStarted());
        s.activateOfferWithIndex(offers.get("Bare"), 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a link without address opens nothing", nextStarted());

        assertTrue(hit("UA-activate event offer/appstoreopen/Alpha/1"));
        assertTrue(hit("UA-activate event offer/appstoreopen/Gamma/2"));
        assertTrue(hit("UA-activate event offer/webpageopen/Beta/3"));
        assertEquals("conversion stream is off", 0, requests("conversionTracker"));
    }

    /**
     * The server first records a conversion from com.example.source to this app for the device's
     * advertising id. On start, the session is expected to send one startEvent for that id and
     * report both the conversion and the advertising id's availability to analytics. A display and
     * an activation of Alpha should then give a display hit and a storeEvent from this app to
     * Alpha's package, and no page view hit.
     */
    @Test public void telemetryReachesConversionServerAndAnalytics() throws Exception {
        server.config("telemetryStreams", "oe").config("googleAccount", "UA-telemetry");
        // The advertising id is the trackingId that the conversion URLs below are keyed by.
        String user = AdvertisingIdProvider.getInfo(app).getId();
        new URL(server.address() + "/ConversionTracker/conversionTracker/storeEvent?trackingId=" + user
                + "&sourceBundleId=com.example.source&targetBundleId=" + app.getPackageName()).openStream().close();
        OfferPrivateSession_ s = start();
        await(() -> hit("UA-telemetry event offer/conversion/com.example.source"));
        assertEquals(1, requests("startEvent?trackingId=" + user));
        assertTrue(hit("UA-telemetry event user/availability/advertisingid"));

        Offer alpha = offers(s).get("Alpha");
        // The GUI telemetry handler is called directly, in the way the bubble GUI calls it when it
        // shows an offer.
        s.analyticsPostController.getOfferGuiTelemetryHandler().offerWasDisplayedWithIndex(alpha, 0);
        assertTrue(hit("UA-telemetry event offer/display/Alpha/1"));
        s.activateOfferWithIndex(alpha, 0);
        await(() -> requests("storeEvent?trackingId=" + user + "&sourceBundleId=" + app.getPackageName() + "&targetBundleId=com.example.alpha") == 1);
        assertFalse("page view stream is off", hit("UA-telemetry view"));
    }

    /**
     * Each pass-through call must run without logging an error, and a second close must be
     * allowed. After the close, the saved state holds no offerUIWasActive key, a background
     * broadcast reaches no listener, and the factory yields a new private instance, which is then
     * shut down before the test ends.
     */
    @Test public void lifecycleCallsPassThroughAndCloseEndsTheSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferPrivateSession_ s = start();
        Bundle state = new Bundle();
        session.onPause();
        session.onResume();
        session.onConfigurationChanged(activity, new Configuration());
        session.onSaveInstanceState(activity, state);
        session.onRestoreInstanceState(activity, state);
        session.closeSession();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.type == Log.ERROR));
        session.closeSession();
        // Cleared so that stop does not close the session a third time.
        session = null;
        assertFalse(state.containsKey("offerUIWasActive"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("offerBackgroundLayerActive").putExtra("active", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertNotSame(s, OfferPrivateSession_.getInstance_(app));
        OfferPrivateSession_.getInstance_(app).annotationsClosedown();
    }

    /**
     * A broadcast with active set to true yields released, and one without the extra yields
     * closed, in that order.
     */
    @Test public void backgroundLayerBroadcastTellsTheListener() throws Exception {
        start();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("offerBackgroundLayerActive").putExtra("active", true));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("offerBackgroundLayerActive"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[released, closed]", heard.toString());
    }
}
