/*
 * Handles interstitial ad callbacks for the owning leAppLovinMax. It logs analytics events,
 * reports results to the ad config and starts a fresh load after every display failure and every
 * close. While an ad is on screen it mutes the music stream. The previous volume is kept in the
 * static leAppLovinMax.savedVolume and restored on hide, so displayed and hidden must pair up.
 */
package se.lanledor.utils;

import android.content.Context;
import android.media.AudioManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import se.lanledor.utils.AdManager.AdResult;
import se.lanledor.utils.AdManager.AdType;

public final class InterstitialListener implements MaxAdListener {
	public final leAppLovinMax owner;

	public InterstitialListener(leAppLovinMax owner) {
		this.owner = owner;
	}
	 
		@Override 
		public final void onAdClicked(MaxAd ad) { } 

		@Override 
		public final void onAdDisplayFailed(MaxAd ad, MaxError error) { 
			var errCode = error.getCode(); 
			String adUnitId = ad.getAdUnitId();
			this.owner.logAdEvent("ad_impression_interstitial_show_failed", adUnitId, errCode); 
			this.owner.adManager.config.reportResult(AdType.INTERSTITIAL, AdResult.LOAD_FAILED); 
			// Reloading right after the failure lets IsInterstitialAvailable become true again
			// without waiting for a separate preload call.
			this.owner.interstitialAd.loadAd(); 
		} 

		@Override 
		public final void onAdDisplayed(MaxAd ad) { 
			String adUnitId = ad.getAdUnitId(); 
			this.owner.logAdEvent("ad_impression_interstitial_success", adUnitId, null); 
			// Mute the music stream while the interstitial is shown
			AudioManager audioManager = (AudioManager) this.owner.activity.getSystemService(Context.AUDIO_SERVICE); 
			if (audioManager != null) { 
				// Saved before muting, so onAdHidden can put back the user's level, for example 7
				// returns to 7 after the ad.
				leAppLovinMax.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
				// Volume 0 with flags 0 mutes the stream without showing the system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); 
			} 
		} 

		@Override 
		public final void onAdHidden(MaxAd ad) { 
			String adUnitId = ad.getAdUnitId(); 
			this.owner.logAdEvent("ad_impression_interstitial_ad_closed", adUnitId, null); 
			this.owner.adManager.config.reportResult(AdType.INTERSTITIAL, AdResult.DISPLAY_SUCCESSFUL); 
			// A shown interstitial cannot be shown again, so the next one is requested as soon as
			// this one closes.
			this.owner.interstitialAd.loadAd(); 
			AudioManager audioManager = (AudioManager) this.owner.activity.getSystemService(Context.AUDIO_SERVICE); 
			if (audioManager != null) { 
				// -1 is the initial value and means no volume was ever saved. The value is not
				// reset after restoring, so a later hide reapplies the last saved level.
				if (leAppLovinMax.savedVolume != -1) { 
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, leAppLovinMax.savedVolume, 0); 
				} 
			} 
		} 

		@Override 
		public final void onAdLoadFailed(String adUnitId, MaxError error) { 
			var errCode = error.getCode(); 
			this.owner.logAdEvent("ad_impression_interstitial_load_failed", adUnitId, errCode); 
			this.owner.adManager.config.reportResult(AdType.INTERSTITIAL, AdResult.LOAD_FAILED); 
		} 

		@Override 
		public final void onAdLoaded(MaxAd ad) { 
			this.owner.adManager.config.reportResult(AdType.INTERSTITIAL, AdResult.LOAD_SUCCESSFUL); 
		} 
	
}
