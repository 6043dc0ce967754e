package com.velteno.liboffers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import offerserver.OfferServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnalyticsServiceManager;

/**
 * A host app using the offers library against the server stand-in. Run it with
 * mvn -B test -Dtest=OffersHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class OffersHostExample {

    @Test public void hostStartsAndClosesAnOffersSession() throws Exception {
        OfferServer server = OfferServer.start().use()
                .addOffer(1, "Puzzle game", "googleplay", "com.example.puzzle", 2)
                .addOffer(2, "Game site", "weblink", "https://games.example/", 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // In the host's onCreate:
        OfferSession session = OfferSessionFactory.getInstance(new OfferSessionListener() {
            public void pauseDrawing() { System.out.println("host: pause drawing"); }
            public void restartDrawing() { System.out.println("host: restart drawing"); }
            public void offersReleased() { System.out.println("host: offers released"); }
            public void offersClosed() { System.out.println("host: offers closed"); }
        }, "default", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, host.getApplicationContext());

        // The session fetches the feed and the images in the background; the host's main loop runs.
        for (int i = 0; i < 300 && server.requests().stream().filter(r -> r.startsWith("/images/")).count() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 30; i++) { // telemetry settles
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The host forwards its lifecycle, then closes the session in onDestroy.
        session.onPause();
        session.onResume();
        session.onSaveInstanceState(host, new Bundle());
        session.closeSession();

        System.out.println("offers server saw: " + server.requests());
        System.out.println("analytics saw: " + AnalyticsServiceManager.getInstance().hits());
        server.stop();
    }
}
