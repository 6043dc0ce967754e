package com.velteno.liboffers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velteno.liboffers.gui.bubblegui.ui.imageview.BubbleViewControllerViewImpl;

import java.io.FileOutputStream;
import java.time.Duration;

import offerserver.OfferServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import se.lanledor.rb.R;
import unnamed.AnalyticsServiceManager;

/**
 * A host app using the offers library against the server stand-in: it shows the offers as bubbles
 * over its screen and saves a picture of it to target/offers-example.png. Run it with
 * mvn -B test -Dtest=OffersHostExample [-Dpng=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersHostExample {

    @Test public void hostStartsAndClosesAnOffersSession() throws Exception {
        OfferServer server = OfferServer.start().use()
                .addOffer(1, "Puzzle game", "googleplay", "com.example.puzzle", 2)
                .addOffer(2, "Game site", "weblink", "https://games.example/", 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's layout: its game screen, with the library's bubble view on top under the id
        // VeltenoBubbleViewController, so that the bubbles are drawn with image views.
        FrameLayout layout = new FrameLayout(host);
        TextView game = new TextView(host);
        host.setTitle("Host game");
        game.setText("Game screen");
        game.setTextSize(32);
        game.setTextColor(Color.WHITE);
        game.setGravity(Gravity.CENTER);
        game.setBackgroundColor(Color.rgb(40, 110, 60));
        layout.addView(game);
        BubbleViewControllerViewImpl bubbles = new BubbleViewControllerViewImpl(host);
        bubbles.setId(R.id.VeltenoBubbleViewController);
        layout.addView(bubbles);
        host.setContentView(layout);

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

        // With the offers ready, the host shows them over its screen: one flies in after half a
        // second and floats, the next comes to the corner five seconds later.
        session.activateUIOverActivity(host, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT,
                OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        for (int i = 0; i < 700; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        View screen = host.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        String png = System.getProperty("png", "target/offers-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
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
