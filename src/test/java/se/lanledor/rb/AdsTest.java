/*
 * Checks the free version's ad banners and interstitial through the engine-facing static calls on
 * the activity. The startAds helper launches the game, forces a two-core setting, and removes the
 * loading screen so the ads come up. Each test reads the ad manager's private banners by name. It
 * finds the banner views as "Ad" TextViews under the root layout. The engine's side is checked
 * through the shared heard list that the Engine shadows fill.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.lib.conveniencelayer.Rentavik;
import com.rentavik.lib.conveniencelayer.RentavikAnimatedBanner;
import com.rentavik.lib.conveniencelayer.RentavikInterstitial;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The free version's ads, started where the program starts them. Banners are 480 x 75 px at hdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class AdsTest {
    /**
     * The list is static and shared with every other test class, so clear() empties it before each
     * test.
     */
    private static final List<String> heard = Engine.heard;

    RobberybobActivity activity;

    @Before
    public void clear() {
        heard.clear();
    }

    /** The game started on a two-core device, with the engine's loading done. */
    private void startAds() throws Exception {
        activity = Game.startGame();
        // miNumCores is private, so it is forced through reflection before the loading screen is
        // removed.
        ReflectionHelpers.setField(activity, "miNumCores", 2);
        activity.removeLoadingScreen();
        Game.idle(100);
    }

    private <T> T ad(String name) {
        // The return type is inferred at the call site, so asking for the wrong field type fails
        // there with a ClassCastException.
        return ReflectionHelpers.getField(activity.mAdManager, name);
    }

    private List<View> adViews() {
        // The banners appear here as direct children of root whose text is "Ad"; nested views are
        // not searched, and the list keeps child order.
        List<View> views = new ArrayList<>();
        ViewGroup root = activity.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof TextView && "Ad".contentEquals(((TextView) root.getChildAt(i)).getText()))
                views.add(root.getChildAt(i));
        return views;
    }

    private void storeAdRemover() {
        // The same key that removeAdsAfterPurchase is given below, stored as it would be after a
        // purchase.
        activity.getPreferences(0).edit().putBoolean(activity.getPackageName() + ".fortunepack", true).commit();
    }

    @Test
    public void startShowsMenuBannerTopRightAndCachesInterstitial() throws Exception {
        startAds();
        assertEquals(View.GONE, activity.findViewById(R.id.l8_splash).getVisibility());
        View root = activity.findViewById(R.id.root);
        List<View> ads = adViews();
        assertEquals(2, ads.size());
        // Two banners exist; the visible one is taken as the menu banner, and the other, the
        // in-game banner, must be GONE.
        View menu = ads.get(0).getVisibility() == View.VISIBLE ? ads.get(0) : ads.get(1);
        assertEquals(View.GONE, (menu == ads.get(0) ? ads.get(1) : ads.get(0)).getVisibility());
        // Top 0 and right edge equal to the root width put the 480 x 75 px banner in the top-right
        // corner.
        assertEquals(List.of(0, root.getWidth(), 480, 75),
                List.of(menu.getTop(), menu.getRight(), menu.getWidth(), menu.getHeight()));
        assertTrue(((RentavikAnimatedBanner) ad("mMenuBanner")).isVisible());
        assertTrue(((RentavikInterstitial) ad("mInterstitial")).hasCachedAd());
        assertTrue(heard.contains("moveMenuButtons true"));
    }

    @Test
    public void animateBannerShowsAndHidesAndTellsTheEngine() throws Exception {
        startAds();
        RentavikAnimatedBanner ingame = ad("mIngameBanner");
        // Clears the startup reports, so only what animateBanner causes is checked at the end.
        heard.clear();
        // Each request is made twice to show that a repeat changes nothing and sends no second
        // report.
        RobberybobActivity.animateBanner(true, true);
        RobberybobActivity.animateBanner(true, true);
        assertTrue(ingame.isVisible());
        RobberybobActivity.animateBanner(false, true);
        RobberybobActivity.animateBanner(false, false);
        assertFalse(((RentavikAnimatedBanner) ad("mMenuBanner")).isVisible());
        RobberybobActivity.animateBanner(true, false);
        RobberybobActivity.animateBanner(true, false);
        assertTrue(((RentavikAnimatedBanner) ad("mMenuBanner")).isVisible());
        // The in-game banner (second argument true) reports adVisible with its size on show and on
        // hide. Hiding the menu banner reports nothing, and showing it again reports only
        // moveMenuButtons true, once for the two calls.
        assertEquals(List.of("adVisible true 480x75", "adVisible false 480x75", "moveMenuButtons true"), heard);

        // The engine, on its own thread, asks for the in-game banner and then for no ads: the
        // banner shows while ads are unwanted and is hidden again after 1 s (give or take the
        // animation frames, which move the clock on by themselves).
        Game.idle(1000);
        // The clock reading before the engine thread runs is the base for the 1 s hide delay
        // checked below.
        long askedAt = SystemClock.uptimeMillis();
        // The calls come from a plain thread, so their effect on the views only happens once the
        // main looper runs what they posted.
        Thread engine = new Thread(() -> {
            RobberybobActivity.animateBanner(true, true);
            RobberybobActivity.animateBanner(false, false);
        });
        engine.start();
        engine.join();
        // Runs the posted work without moving the clock: the banner is shown first.
        Game.idle(0);
        assertTrue(ingame.isVisible());
        // Advances to 900 ms after askedAt (whatever the animation frames already used), still
        // inside the 1 s window; the next 200 ms crosses it.
        Game.idle(askedAt + 900 - SystemClock.uptimeMillis());
        assertTrue(ingame.isVisible());
        Game.idle(200);
        assertFalse(ingame.isVisible());
    }

    @Test
    public void showInterstitialShowsCachedOneAndClosingResumesTheGame() throws Exception {
        startAds();
        RentavikInterstitial interstitial = ad("mInterstitial");
        // Returns true because startAds left an ad cached; the dialog itself only appears after
        // the looper runs.
        assertTrue(RobberybobActivity.showInterstitial(false));
        Game.idle(0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Showing consumes the cached ad, and no new one is loaded while it is on screen.
        assertFalse(interstitial.hasCachedAd());
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Game.idle(0);
        assertFalse(shown.isShowing());
        // Closing it loads the next ad into the cache at once.
        assertTrue(interstitial.hasCachedAd());
        // The engine's resume is delivered on the next GL frame, not when the dialog closes.
        activity.getRenderer().onDrawFrame(Game.GL);
        assertTrue(heard.contains("resume"));

        // None cached: false, and one is cached.
        assertTrue(RobberybobActivity.showInterstitial(false));
        assertFalse(RobberybobActivity.showInterstitial(false));
        Game.idle(0);
        assertTrue(interstitial.hasCachedAd());
    }

    @Test
    public void failedBannerTellsTheEngineAndThrottledOneIsShownAfterTheWait() throws Exception {
        startAds();
        RentavikAnimatedBanner ingame = ad("mIngameBanner");
        heard.clear();
        // The first failure, built with false and 0, is reported at once as not visible. The
        // second, built with true and 3000, is also reported as not visible, but the banner is
        // then retried: at 2999 ms it is still hidden, and at exactly 3000 ms it shows and reports
        // true.
        RentavikAnimatedBanner.nextFail = new AdFailEvent(false, 0);
        RobberybobActivity.animateBanner(true, true);
        RentavikAnimatedBanner.nextFail = new AdFailEvent(true, 3000);
        RobberybobActivity.animateBanner(true, true);
        assertEquals(List.of("adVisible false 480x75", "adVisible false 480x75"), heard);
        Game.idle(2999);
        assertFalse(ingame.isVisible());
        Game.idle(1);
        assertTrue(ingame.isVisible());
        assertEquals("adVisible true 480x75", heard.get(2));
    }

    @Test
    public void removeAdsAfterPurchaseDropsTheAds() throws Exception {
        startAds();
        storeAdRemover();
        // The flag is stored first, as after a real purchase; afterwards the engine hears
        // adsRemoved, the manager is null, and later ad calls neither show nor build banners.
        RobberybobActivity.removeAdsAfterPurchase(activity.getPackageName() + ".fortunepack");
        Game.idle(0);
        assertTrue(heard.contains("adsRemoved"));
        assertNull(activity.mAdManager);
        assertTrue(adViews().isEmpty());
        assertFalse(RobberybobActivity.showInterstitial(false));
        RobberybobActivity.animateBanner(true, false);
        assertTrue(adViews().isEmpty());
    }

    @Test
    public void pauseResumeAndDestroyReachTheSdk() throws Exception {
        // An expansion file of the expected size lets the launch go straight to the game instead
        // of the download screen.
        Game.layExpansionFile(Game.OBB_SIZE);
        ActivityController<RobberybobActivity> controller = Game.launch();
        activity = controller.get();
        // 2500 ms covers the startup steps that are posted with delays before the loading screen
        // can be removed.
        Game.idle(2500);
        activity.removeLoadingScreen();
        Game.idle(0);
        controller.pause();
        // The activity's pause and resume are passed on to the ad SDK for this activity.
        assertTrue(Rentavik.isPaused(activity));
        controller.resume();
        assertFalse(Rentavik.isPaused(activity));
        assertEquals(2, adViews().size());
        // Destroying the activity takes both banner views off the root layout.
        controller.pause().stop().destroy();
        assertTrue(adViews().isEmpty());
    }
}
