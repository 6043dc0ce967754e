/*
 * Reacts to AppLovin SDK initialization by reading ad unit IDs from the owner's pendingBundle. For
 * each format whose ID is non-empty and whose activity is not finishing, it creates a rewarded ad,
 * an interstitial ad and a banner view, and attaches a listener to each. The banner goes into a
 * container that is then hidden. After all creation, a shared AdRevenueReporter is set as revenue
 * listener, and rewarded and interstitial loading starts, so every later step depends on the
 * fields set earlier in this method.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import se.lanledor.utils.BannerListener;
import se.lanledor.utils.InterstitialListener;
import se.lanledor.utils.RewardedListener;
import se.lanledor.utils.leAppLovinMax;

public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {

    public final leAppLovinMax owner;

    public AppLovinInitListener(leAppLovinMax owner, AppLovinSdk sdk) {
        this.owner = owner;
    }

    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        leAppLovinMax ads = this.owner;
        Activity activity = ads.activity;
        AdRevenueReporter revenueListener = ads.loaderTask;
        // A null or empty ID skips creation but does not clear the field, so an ad created by an
        // earlier call would still be loaded below.
        String rewardedId = ads.pendingBundle.getString("applovin.rewarded.ad.unit.id");
        if (rewardedId != null && !rewardedId.isEmpty()) {
            // The finishing state is read again before each format, so an activity that starts
            // finishing partway stops the remaining creations.
            if (!activity.isFinishing()) {
                ads.rewardedAd = MaxRewardedAd.getInstance(rewardedId);
                ads.rewardedAd.setListener(new RewardedListener(ads));
            } else {
                Log.e("leAppLovinMax", "Activity is null or finishing \u2014 skipping Rewarded init");
            }
        } else {
            Log.e("leAppLovinMax", "Rewarded ad unit ID is missing \u2014 skipping Rewarded init");
        }
        String interstitialId = ads.pendingBundle.getString("applovin.interstitial.ad.unit.id");
        if (interstitialId != null && !interstitialId.isEmpty()) {
            if (!activity.isFinishing()) {
                ads.interstitialAd = new MaxInterstitialAd(interstitialId);
                ads.interstitialAd.setListener(new InterstitialListener(ads));
            } else {
                Log.e("leAppLovinMax", "Activity is null or finishing \u2014 skipping Interstitial init");
            }
        } else {
            Log.e("leAppLovinMax", "Interstitial ad unit ID is missing \u2014 skipping Interstitial init");
        }
        if (!activity.isFinishing()) {
            // The banner view is created only once. A later call reuses it and only re-adds it to
            // the container when needed.
            if (ads.bannerAd == null) {
                String bannerId = ads.pendingBundle.getString("applovin.banner.ad.unit.id");
                if (bannerId != null && !bannerId.isEmpty()) {
                    ads.bannerAd = new MaxAdView(bannerId, MaxAdFormat.BANNER);
                    ads.bannerAd.setListener(new BannerListener(ads));
                    ads.bannerAd.setRevenueListener(revenueListener);
                } else {
                    Log.e("leAppLovinMax", "Banner ad unit ID is missing \u2014 skipping Banner init");
                }
            }
            FrameLayout frameLayout = ads.bannerContainer;
            // A 320x50 dp slot is converted to pixels for the screen density; for example, at
            // density 2.0 it becomes 640x100 px, anchored top-centre.
            int width = AppLovinSdkUtils.dpToPx(activity, 320);
            int height = AppLovinSdkUtils.dpToPx(activity, 50);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The view is added only if it has no parent and is not already a child, because
            // addView throws IllegalStateException for a view that already has a parent.
            if (ads.bannerAd != null && ads.bannerAd.getParent() == null && frameLayout.indexOfChild(ads.bannerAd) == -1) {
                frameLayout.addView(ads.bannerAd, layoutParams);
            }
            // The banner container starts hidden.
            frameLayout.setVisibility(View.GONE);
        }
        // Loading happens here rather than at creation, so it runs for any non-null ad field once
        // its revenue listener is attached.
        MaxRewardedAd rewardedAd = ads.rewardedAd;
        if (rewardedAd != null) {
            rewardedAd.setRevenueListener(revenueListener);
            ads.rewardedAd.loadAd();
        }
        MaxInterstitialAd interstitialAd = ads.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.setRevenueListener(revenueListener);
            ads.interstitialAd.loadAd();
        }
        // The banner gets the revenue listener but no load call in this method.
        MaxAdView bannerAd = ads.bannerAd;
        if (bannerAd != null) {
            bannerAd.setRevenueListener(revenueListener);
        }
    }
}
