/*
 * Forwards the banner ad's lifecycle callbacks to the owning leAppLovinMax. Loads, load failures
 * and display failures are reported to the ad config's result tracking. The banner container is
 * shown after a load and hidden when the ad hides. The click, collapse, display and expand
 * callbacks do nothing.
 */
package se.lanledor.utils;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import se.lanledor.utils.AdManager.AdResult;
import se.lanledor.utils.AdManager.AdType;

public final class BannerListener implements MaxAdViewAdListener {
	public final leAppLovinMax owner;

	public BannerListener(leAppLovinMax owner) {
		this.owner = owner;
	}

	@Override 
	public final void onAdClicked(MaxAd ad) { } 

	@Override 
	public final void onAdCollapsed(MaxAd ad) { } 

	@Override 
	public final void onAdDisplayFailed(MaxAd ad, MaxError error) { 
		this.owner.adManager.config.reportResult(AdType.BANNER, AdResult.LOAD_FAILED); 
	} 

	@Override 
	public final void onAdDisplayed(MaxAd ad) { } 

	@Override 
	public final void onAdExpanded(MaxAd ad) { } 

	@Override 
	public final void onAdHidden(MaxAd ad) { 
		this.owner.bannerContainer.setVisibility(View.GONE); 
	} 

	@Override
	public final void onAdLoadFailed(String adId, com.applovin.mediation.MaxError maxError) {
		this.owner.adManager.config.reportResult(AdType.BANNER, AdResult.LOAD_FAILED); 
	}

	@Override 
	public final void onAdLoaded(MaxAd ad) { 
		// The result is reported before the container becomes visible, so tracking is updated even
		// if the view change has no effect.
		this.owner.adManager.config.reportResult(AdType.BANNER, AdResult.LOAD_SUCCESSFUL); 
		this.owner.bannerContainer.setVisibility(View.VISIBLE); 
	} 
}
