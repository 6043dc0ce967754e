/*
 * Manages the banner, interstitial and rewarded ads from the AppLovin MAX SDK for a GameActivity.
 * The capitalised methods post work to the UI thread as tasks, or answer readiness questions.
 * preloadAd and isAdReady serve the AdManager, whose config gets this object as its owner. The
 * Banner, Interstitial and Rewarded listeners call back into logAdEvent, the config's reportResult
 * and the shared fields rewardedLoading, bannerContainer and savedVolume. Analytics events go to
 * Firebase with the ad unit, connectivity and any error code.
 */
package se.lanledor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.ads.AdSettings;
import com.google.android.gms.internal.measurement.zzfb;
import com.google.firebase.analytics.FirebaseAnalytics;

import se.lanledor.rb.GameActivity;
import se.lanledor.utils.AdManager.AdConfig;
import se.lanledor.utils.AdManager.AdResult;
import se.lanledor.utils.AdManager.AdSlot;
import se.lanledor.utils.AdManager.AdType;

import unnamed.AppLovinTask;
import unnamed.BannerVisibilityTask;
import unnamed.LogEventTask;
import unnamed.ShowAdTask;
import unnamed.ShowRewardAdTask;
import unnamed.StartLoaderTask;

public class leAppLovinMax {
	public Bundle pendingBundle;
	/**
	 * When true, preloadAd does nothing.
	 */
	public boolean loaderStarted = false;
	public MaxAdView bannerAd;
	public MaxInterstitialAd interstitialAd;
	public MaxRewardedAd rewardedAd;
	/**
	 * Guards against overlapping rewarded loads. It is set in preloadAd and cleared by
	 * RewardedListener on a load, a load failure or a display failure.
	 */
	public boolean rewardedLoading = false;
	public final AppLovinTask appLovinTask = new AppLovinTask(this, 3);
	/**
	 * Static and shared with InterstitialListener. -1 means no music volume has been saved yet.
	 */
	public static int savedVolume = -1;
	public final FrameLayout bannerContainer;
	public final AdManager adManager;
	public final GameActivity activity;

	public leAppLovinMax(GameActivity activity, FrameLayout bannerAdContainer) {
		this.activity = activity;
		bannerContainer = bannerAdContainer;
		adManager = new AdManager();
		adManager.config = new AdConfig();
		adManager.config.interstitialSlot = null;
		adManager.config.rewardedSlot = null;
		adManager.config.owner = null;
		adManager.config.attempts = 0;
		adManager.config.lastResult = AdResult.UNSPECIFIED;
		adManager.config.successCount = 0;
		adManager.config.errorCount = 0;
		// Both results start as UNSPECIFIED.
		adManager.config.previousResult = adManager.config.lastResult;
		adManager.config.flags = 0;
		adManager.config.interstitialSlot = new AdSlot(AdType.INTERSTITIAL);
		adManager.config.rewardedSlot = new AdSlot(AdType.REWARDED);
		// The slots and the owner are assigned before initialize() runs, so it sees a fully
		// populated config.
		adManager.config.owner = this;
		adManager.config.initialize();
		// Sets the Meta Audience Network data processing option to Limited Data Use. Country and
		// state 0 let that SDK determine the location itself.
		AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
	}

	public void CanShowBannerAds(final boolean show) {
		BannerVisibilityTask showBannerAdTask = new BannerVisibilityTask(this, show);
		// View visibility must change on the UI thread, so the change is posted rather than
		// applied here.
		activity.runOnUiThread(showBannerAdTask);
	}

	public int GetBannerHeight() {
		View view = this.bannerAd;
		if (view != null) {
			// Height in pixels. This is 0 before layout, and 0 is also returned when no banner
			// exists.
			return view.getHeight();
		} else {
			return 0;
		}
	}

	public void GetOfferwallCredits() {

	}

	public boolean IsInterstitialAvailable() {
		return this.interstitialAd != null &&
				this.interstitialAd.isReady();
	}

	public boolean IsOfferwallAvailable() {
		return false;
	}

	public boolean IsRewardedVideoAvailable() {
		return this.rewardedAd != null &&
				this.rewardedAd.isReady();
	}

	public void IsRewardedVideoLoaded() {
		if (NIFCallWrapper.HasIf()) {
			// Readiness is pushed to the native side rather than returned, and only when a native
			// interface exists.
			NIFCallWrapper.GetIf().SetRewardedVideoLoaded(this.rewardedAd != null && this.rewardedAd.isReady());
		}
	}

	public void MakeSureLoaderThreadIsRunning() {
		// The start task is posted only while loaderStarted is false.
		if (!this.loaderStarted) {
			StartLoaderTask task = new StartLoaderTask(this.adManager);
			this.activity.runOnUiThread(task);
		}
	}

	public void PreloadInterstitial() {
		if (this.interstitialAd != null) {
			// Does nothing until the interstitial object has been created.
			this.interstitialAd.loadAd();
		}
	}

	public void ShowAdWithZoneID(String zoneID) {
		ShowAdTask adTask = new ShowAdTask(2, this, zoneID);
		activity.runOnUiThread(adTask);
	}

	public void ShowOfferwall(String zoneID) {

	}

	public void ShowRewardAdWithZoneID(String zoneID) {
		// The rewarded ad is shown from the UI thread through a posted task.
		ShowRewardAdTask rewardAdTask = new ShowRewardAdTask(1, this, zoneID);
		activity.runOnUiThread(rewardAdTask);
	}

	public final void trackAttempt(String adFormat) {
		Bundle bundle = new Bundle();
		bundle.putString("ad_platform", "appLovinMax");
		bundle.putString("ad_format", adFormat);
		// The event is wrapped in a LogEventTask and handed to the object obtained from
		// FirebaseAnalytics for this activity.
		zzfb analytics = FirebaseAnalytics.getInstance(this.activity).a;
		analytics.c(new LogEventTask(analytics, null, "ad_impression_attempt", bundle, false));
	}

	public final boolean isAdReady(AdType adType) {
		// Any other type, such as BANNER, is never reported as ready.
		if (adType == AdType.INTERSTITIAL) {
			return this.interstitialAd != null && this.interstitialAd.isReady();
		} else if (adType == AdType.REWARDED) {
			return this.rewardedAd != null && this.rewardedAd.isReady();
		}
		return false;
	}

	public final void preloadAd(AdType adType) {
		// Preloading happens only before the loader has started. Interstitials have no in-flight
		// guard, while rewarded loads are skipped while rewardedLoading is true.
		if (!this.loaderStarted) {
			if (adType == AdType.INTERSTITIAL && this.interstitialAd != null) {
				this.interstitialAd.loadAd();
			}
			if (adType == AdType.REWARDED && this.rewardedAd != null && !this.rewardedLoading) {
				this.rewardedLoading = true;
				this.rewardedAd.loadAd();
			}
		}
	}

	public final void logAdEvent(String eventName, String adUnitId, Integer errorCode) {
		Bundle bundle = new Bundle();
		bundle.putString("ad_placement", adUnitId);
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Set to 1 only when an active network exists and is connected, otherwise 0.
		bundle.putInt("has_internet", activeNetworkInfo != null && activeNetworkInfo.isConnected() ? 1 : 0);
		// Success events pass null, so their bundle holds only ad_placement and has_internet.
		if (errorCode != null) {
			bundle.putInt("error_code", errorCode);
		}
		zzfb analytics = FirebaseAnalytics.getInstance(this.activity).a;
		analytics.c(new LogEventTask(analytics, null, eventName, bundle, false));
	}
}
