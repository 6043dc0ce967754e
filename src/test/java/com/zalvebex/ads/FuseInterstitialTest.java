package com.zalvebex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FuseInterstitialTest {
    /**
     * Listener events in arrival order, compared as a whole list.
     */
    final List<String> events = new ArrayList<>();
    final Activity host = Robolectric.setupActivity(Activity.class);
    /**
     * The same singleton in every test. The constructor replaces its listener, so only this test's
     * events are recorded.
     */
    final FuseInterstitial ad = FuseInterstitial.getInstance();

    public FuseInterstitialTest() {
        ad.setListener(new FuseInterstitial.Listener() {
            public void onFuseAdClicked(FuseInterstitial i) { events.add("clicked"); }
            public void onFuseAdClosed(FuseInterstitial i) { events.add("closed"); }
            public void onFuseAdDisplayed(FuseInterstitial i) { events.add("displayed"); }
            public void onFuseAdError(FuseInterstitial i) { events.add("error"); }
            public void onFuseAdReady(FuseInterstitial i) { events.add("ready"); }
        });
    }

    /**
     * Prepares one link of HTML with sizes 320 by 480 and 480 by 320. With portrait orientation,
     * the height carried to the screen is expected to be 480.
     */
    void prepare(int orientation) {
        ad.prepare(7, "open", "<a href='http://shop.example/'>Buy</a>", new FuseInterstitial.Size(320, 480, 480, 320), orientation, host);
    }

    /**
     * Requires displayAd to succeed, then builds the activity from the intent the host was asked
     * to start, which is how the screen receives the ad's extras.
     */
    ActivityController<FuseInterstitialActivity> display() {
        assertTrue(ad.displayAd());
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FuseInterstitialActivity.class, started).setup();
    }

    @Test public void preparedAdIsShownAndReportsClickAndClose() {
        prepare(FuseInterstitial.ORIENTATION_PORTRAIT);
        WebView page = ad.getWebView();
        assertFalse(ad.displayAd());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.adserver.example");
        assertEquals("<a href='http://shop.example/'>Buy</a>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        ActivityController<FuseInterstitialActivity> screen = display();
        FuseInterstitialActivity activity = screen.get();
        assertNotNull(page.getParent());
        assertEquals(480, activity.getIntent().getIntExtra(FuseInterstitialActivity.EXTRA_AD_PHEIGHT, 0));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://shop.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "exit://close");
        assertTrue(activity.isFinishing());
        screen.destroy();
        assertEquals(List.of("ready", "displayed", "clicked", "closed"), events);
        assertFalse("the shown page cannot be displayed again", ad.displayAd());
    }

    /**
     * Under a landscape device configuration, ORIENTATION_ANY takes the landscape pair of 480 by
     * 320, while ORIENTATION_PORTRAIT keeps a height of 480.
     */
    @Test @Config(qualifiers = "land")
    public void anyOrientationFollowsTheDevice() {
        FuseInterstitialActivity activity = new FuseInterstitialActivity();
        OrientationProvider device = new OrientationProvider(RuntimeEnvironment.getApplication());
        FuseInterstitialActivity.Size any = activity.calculateAdSize(FuseInterstitial.ORIENTATION_ANY, device, 320, 480, 480, 320);
        FuseInterstitialActivity.Size portrait = activity.calculateAdSize(FuseInterstitial.ORIENTATION_PORTRAIT, device, 320, 480, 480, 320);
        assertEquals(480, any.width);
        assertEquals(320, any.height);
        assertEquals(480, portrait.height);
    }

    /**
     * A load error reports only "error", and display stays refused. prepare rejects a first
     * argument of 0, an empty second argument, null HTML and a null size.
     */
    @Test public void loadErrorLeavesTheAdNotReadyAndBadInputIsRefused() {
        prepare(FuseInterstitial.ORIENTATION_ANY);
        ad.onReceivedError(ad.getWebView(), WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://www.adserver.example");
        assertFalse(ad.displayAd());
        assertEquals(List.of("error"), events);
        FuseInterstitial.Size size = new FuseInterstitial.Size(1, 1, 1, 1);
        assertThrows(IllegalArgumentException.class, () -> ad.prepare(0, "a", "<p>", size, 0, host));
        assertThrows(IllegalArgumentException.class, () -> ad.prepare(1, "", "<p>", size, 0, host));
        assertThrows(IllegalArgumentException.class, () -> ad.prepare(1, "a", null, size, 0, host));
        assertThrows(IllegalArgumentException.class, () -> ad.prepare(1, "a", "<p>", null, 0, host));
    }

    /**
     * The WebView is given another parent before the screen starts from the ad's extras. The
     * screen is expected to finish at once and report closed after ready, with no displayed event.
     */
    @Test public void screenWithoutAPageClosesAtOnce() {
        prepare(FuseInterstitial.ORIENTATION_LANDSCAPE);
        ad.onPageFinished(ad.getWebView(), "http://www.adserver.example");
        new android.widget.FrameLayout(host).addView(ad.getWebView());
        ActivityController<FuseInterstitialActivity> screen = Robolectric.buildActivity(FuseInterstitialActivity.class,
                new Intent(host, FuseInterstitialActivity.class).putExtras(ad.getAdExtras())).setup();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertEquals(List.of("ready", "closed"), events);
    }
}
