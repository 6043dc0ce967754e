/*
 * Tests LiveRailAdProvider and its LRActivity screen under Robolectric. Settings that carry a
 * LiveRail id make the provider load an AdView and report it available. displayAd starts
 * LRActivity, which holds that view as its content. When the ad stops or fails, the screen
 * finishes, closed is reported and a fresh ad is loaded. An existing provider singleton is reused,
 * so the constructor replaces its listener and kills any AdView left from an earlier test.
 */
package com.zalvebex.ads.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalvebex.ads.AdManager;
import com.zalvebex.lr.library.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LRActivityTest {
    final List<String> events = new ArrayList<>();
    final Activity host = Robolectric.setupActivity(Activity.class);
    final LiveRailAdProvider provider = LiveRailAdProvider.getInstance() != null ? LiveRailAdProvider.getInstance() : new LiveRailAdProvider();

    public LRActivityTest() {
        provider.setListener(new AdProviderListener() {
            public void onAdAvailable(AdProvider p) { events.add("available"); }
            public void onAdClicked(AdProvider p) { events.add("clicked"); }
            public void onAdClosed(AdProvider p) { events.add("closed"); }
            public void onAdCompleted(AdProvider p) { events.add("completed"); }
            public void onAdDisplayed(AdProvider p) { events.add("displayed"); }
        });
        provider.killAdView();
    }

    /**
     * Passes settings that hold only the host activity and the id. A null id leaves the provider
     * without an ad.
     */
    void settings(String liveRailId) {
        AdManager.Settings settings = new AdManager.Settings();
        settings.activity = host;
        settings.liveRailId = liveRailId;
        provider.onSettingsUpdated(settings);
    }

    /**
     * After the first stop, the events must read available, available, closed. The failing ad adds
     * another available and closed. Destroying that second screen afterwards must not add a second
     * close.
     */
    @Test public void displayedAdPlaysInTheScreenAndReportsItsStopOrError() {
        settings("pub-1");
        AdView shown = provider.getAdView();
        assertTrue(provider.isAdAvailable());
        assertTrue(provider.displayAd());
        assertFalse("an ad is displayed once", provider.displayAd());
        ActivityController<LRActivity> screen = Robolectric.buildActivity(LRActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The screen's content view holds the very AdView the provider loaded.
        assertSame(shown, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
        shown.stopAd();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("available", "available", "closed"), events);
        assertNotSame("a fresh ad is loaded", shown, provider.getAdView());
        AdView failing = provider.getAdView();
        assertTrue(provider.displayAd());
        screen = Robolectric.buildActivity(LRActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        failing.failAd();
        assertTrue(screen.get().isFinishing());
        List<String> twoAdsClosed = List.of("available", "available", "closed", "available", "closed");
        assertEquals(twoAdsClosed, events);
        screen.pause().stop().destroy();
        assertEquals("the screen's stop reports no second close", twoAdsClosed, events);
        assertTrue("an ad that failed is replaced", provider.isAdAvailable());
    }

    /**
     * With no id there is no ad, so display is refused, and a screen started without an ad
     * finishes at once. An error after a later load drops the AdView and leaves nothing available.
     */
    @Test public void screenClosesWithoutAnAdAndAnErrorDropsTheAd() {
        settings(null);
        assertFalse(provider.displayAd());
        assertTrue(Robolectric.buildActivity(LRActivity.class).setup().get().isFinishing());
        settings("pub-1");
        provider.onError();
        assertNull(provider.getAdView());
        assertFalse(provider.isAdAvailable());
    }
}
