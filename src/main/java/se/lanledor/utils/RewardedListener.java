/*
 * Handles rewarded ad callbacks for the owning leAppLovinMax. It logs analytics events and keeps
 * the owner's rewardedLoading flag in step with the SDK. It pushes load state, display failures
 * and completed rewards to the native interface. UI follow-up work after a display failure, a hide
 * or a load failure is posted to the activity's UI thread as tasks. Native calls are made only
 * when NIFCallWrapper.HasIf() is true, so callbacks arriving before Init or after Dispose skip the
 * native side.
 */
package se.lanledor.utils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import se.lanledor.utils.AdManager.AdResult;
import se.lanledor.utils.AdManager.AdType;

import unnamed.AdHiddenTask;
import unnamed.LoadFailedTask;
import unnamed.ShowFailedTask;

public final class RewardedListener implements MaxRewardedAdListener {
	public final leAppLovinMax owner;

	public RewardedListener(leAppLovinMax owner) {
		this.owner = owner;
	}

	@Override 
	public final void onAdClicked(MaxAd ad) { }  

	@Override 
	public final void onAdDisplayFailed(MaxAd ad, MaxError error) { 
		var errCode = error.getCode(); 
		var adUnitId = ad.getAdUnitId(); 
		this.owner.logAdEvent("ad_impression_rewarded_show_failed", adUnitId, errCode); 
		// Clearing the flag lets preloadAd start a new rewarded load. While it stays true,
		// preloadAd refuses to load.
		this.owner.rewardedLoading = false; 
		if (NIFCallWrapper.HasIf()) {
			NIFCallWrapper.GetIf().AdFailedToDisplay();
		}

		this.owner.activity.runOnUiThread(new ShowFailedTask(this, 3));
	} 

	@Override 
	public final void onAdDisplayed(MaxAd ad) { 
		var adUnitId = ad.getAdUnitId(); 
		this.owner.logAdEvent("ad_impression_rewarded_show_attempt", adUnitId, null); 
	} 

	@Override 
	public final void onAdHidden(MaxAd ad) { 
		// A hide is counted as a successful display whether or not a reward was granted.
		this.owner.adManager.config.reportResult(AdType.REWARDED, AdResult.DISPLAY_SUCCESSFUL); 

		this.owner.activity.runOnUiThread(new AdHiddenTask(this, 1));
	} 

	@Override 
	public final void onAdLoadFailed(String placement, MaxError error) { 
		var errCode = error.getCode(); 
		this.owner.logAdEvent("ad_impression_rewarded_load_failed", placement, errCode); 
		// The flag is cleared on failure too, otherwise no later preloadAd could retry.
		this.owner.rewardedLoading = false; 
		if (NIFCallWrapper.HasIf()) {
			NIFCallWrapper.GetIf().SetRewardedVideoLoaded(false);
		}

		this.owner.activity.runOnUiThread(new LoadFailedTask(this, 1));
	} 

	@Override 
	public final void onAdLoaded(MaxAd ad) { 
		// The load has finished, so a further preloadAd may request the next ad.
		this.owner.rewardedLoading = false; 
		if (NIFCallWrapper.HasIf()) {
			NIFCallWrapper.GetIf().SetRewardedVideoLoaded(true);
		}
	} 

	@Override 
	public final void onUserRewarded(MaxAd ad, MaxReward reward) { 
		var adUnitId = ad.getAdUnitId(); 
		this.owner.logAdEvent("ad_impression_rewarded_success", adUnitId, null); 
		if (NIFCallWrapper.HasIf()) {
			// The placement, reward label and amount are read only when a native interface exists
			// to receive them.
			String placement = ad.getPlacement();
			String rewardLabel = reward.getLabel();
			int rewardAmount = reward.getAmount();
			NIFCallWrapper.GetIf().OnRewardedVideoComplete(placement, rewardLabel, rewardAmount);
		}
	} 
}
