/*
 * Keeps one interstitial per screen orientation, each created by the injected InterstitialFactory
 * for its own ad unit id and loaded at once. Availability and display both ask the
 * OrientationProvider at call time, so only the interstitial for the current orientation counts.
 * The interstitial actually shown is remembered in lastDisplayedInterstitial. Shown, clicked and
 * closed callbacks reach the inherited listener only for that one, while a load of either
 * orientation reports availability. onSettingsUpdated passes both ad unit ids to the setters,
 * which rebuild an interstitial only when its id changes.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.ads.AdManager.Settings;
import com.zalvebex.ads.OrientationProvider;
import com.zalvebex.log.FuseLog;
import com.zalvebex.m2.mobileads.MoPubErrorCode;
import com.zalvebex.m2.mobileads.MoPubInterstitial;
import com.zalvebex.m2.mobileads.MoPubInterstitial.InterstitialAdListener;

public class MopubAdProvider extends AdProvider implements InterstitialAdListener {
	
	private final static String TAG = "MopubAdProvider";

	private String portraitAdUnitId;
	private String landscapeAdUnitId;
	private MoPubInterstitial portraitInterstitial;
	private MoPubInterstitial landscapeInterstitial;
	/**
	 * Set only after show() returns true; used to tell callbacks from the displayed interstitial
	 * apart from those of the other orientation.
	 */
	private MoPubInterstitial lastDisplayedInterstitial;
	private final OrientationProvider orientationProvider;
	private final InterstitialFactory interstitialFactory;
	
	public MopubAdProvider(InterstitialFactory interstitialFactory, OrientationProvider orientationProvider){
		this.interstitialFactory = interstitialFactory;
		this.orientationProvider = orientationProvider;
	}
	
	@Override
	public boolean displayAd() {
		// This check only logs; the selection below repeats the same readiness test and yields
		// false when nothing is ready.
		if(!isAdAvailable()){
			FuseLog.d(TAG, "Failed to display ad: none available");
		}
	    boolean isPortrait = orientationProvider.isPortrait();
	    MoPubInterstitial selectedInterstitial = null;
		// E.g. in portrait with only the landscape interstitial ready, neither branch matches and
		// false is returned, even though an ad is loaded.
		if(isPortrait && this.portraitInterstitial != null && this.portraitInterstitial.isReady()){
			selectedInterstitial = portraitInterstitial;
		} else if(!isPortrait && this.landscapeInterstitial != null && this.landscapeInterstitial.isReady()){
			selectedInterstitial = landscapeInterstitial;
		}
		boolean didDisplay = false;
		if(selectedInterstitial == null){
			FuseLog.e(TAG, "Failed to display ad: none available");
		} else {
			didDisplay = selectedInterstitial.show();
			if(didDisplay){
				lastDisplayedInterstitial = selectedInterstitial;
			}
			FuseLog.d(TAG, "Displaying ad for orientation: " + (isPortrait ? "Portrait" : "Landscape") + ", Success: " + (didDisplay ? "YES" : "NO"));
		}
		return didDisplay;
	}

	@Override
	public int getId() {
		return AdProvider.MOPUB;
	}
	
	public MoPubInterstitial getLandscapeInterstitial()
	{
		return landscapeInterstitial;
	}

	public MoPubInterstitial getPortraitInterstitial()
	{
		return portraitInterstitial;
	}
	
	public boolean isAdAvailable() {
		boolean isPortrait = orientationProvider.isPortrait();
		boolean isPortraitReady = this.portraitInterstitial != null && this.portraitInterstitial.isReady();
		boolean isLandscapeReady = this.landscapeInterstitial != null && this.landscapeInterstitial.isReady();
		FuseLog.v(TAG, "Checking ready status.  Portrait: " + ( isPortraitReady ? "Ready" : "Not Ready") + ", Landscape: " + (isLandscapeReady ? "Ready" : "Not Ready"));
		// Both states are logged, but only the state for the current orientation decides the
		// result.
		return isPortrait ? isPortraitReady : isLandscapeReady;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		if(interstitial == lastDisplayedInterstitial && listener != null){
			listener.onAdClicked(this);
		}
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Every dismissed interstitial is reloaded, whether or not it was the last one displayed,
		// so it is ready for the next display in its orientation.
		interstitial.load();
		if(interstitial == lastDisplayedInterstitial && listener != null){
			listener.onAdClosed(this);
		}
	}

	/**
	 * Failures are not forwarded to the listener and trigger no reload here.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// Fires for either orientation, so the listener may hear of availability while
		// isAdAvailable is still false for the current orientation.
		if(listener != null){
			listener.onAdAvailable(this);
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		if(interstitial == lastDisplayedInterstitial && listener != null){
			listener.onAdDisplayed(this);
		}
	}

	@Override
	public void onSettingsUpdated(Settings settings) {
		if(settings == null){
			FuseLog.e(TAG,"Updated settings was null");
			return;
		}
		FuseLog.d(TAG, "Updating settings");
		Activity activity = settings.activity;
		if(activity == null){
			return;
		}
		// Each setter ignores a null or empty id, so a settings update that lacks one
		// orientation's id leaves that interstitial as it was.
		this.setPortraitAdUnitId(settings.mopubPortraitAdUnitId, activity);
		this.setLandscapeAdUnitId(settings.mopubLandscapeAdUnitId, activity);
	}
	
	public boolean setLandscapeAdUnitId(String landscapeAdUnitId, Activity activity){
		boolean didSet = false;
		if(landscapeAdUnitId != null && !landscapeAdUnitId.isEmpty() && activity != null) {
			FuseLog.d(TAG, "Setting landscape adunit id: " + landscapeAdUnitId + "; Previous adunit id: " + this.landscapeAdUnitId);
			// The method returns true only when a new interstitial was created; passing the
			// current id again returns false and keeps the loaded ad. The old interstitial is
			// destroyed before its replacement is made.
			if(this.landscapeAdUnitId == null || !this.landscapeAdUnitId.equals(landscapeAdUnitId)){
				this.landscapeAdUnitId = landscapeAdUnitId;
				if(landscapeInterstitial != null){
					landscapeInterstitial.destroy();
				}
				landscapeInterstitial = interstitialFactory.createInterstitial(landscapeAdUnitId, activity);
				landscapeInterstitial.setInterstitialAdListener(this);
				landscapeInterstitial.load();
				FuseLog.v(TAG, "Created new landscape interstitial with adunit: " + this.landscapeAdUnitId + " | " + landscapeInterstitial.hashCode());
				didSet = true;
			}
		}
		return didSet;
	}
	
	public boolean setPortraitAdUnitId(String portraitAdUnitId, Activity activity){
		boolean didSet = false;
		if(portraitAdUnitId != null && !portraitAdUnitId.isEmpty() && activity != null) {
			FuseLog.d(TAG, "Setting portrait adunit id: " + portraitAdUnitId + "; Previous adunit id: " + this.portraitAdUnitId);
			// Same rule as the landscape setter: e.g. changing from "a" to "b" destroys the "a"
			// interstitial and loads "b", while passing "b" again does nothing.
			if(this.portraitAdUnitId == null || !this.portraitAdUnitId.equals(portraitAdUnitId)){
				this.portraitAdUnitId = portraitAdUnitId;
				if(portraitInterstitial != null){
					portraitInterstitial.destroy();
				}
				portraitInterstitial = interstitialFactory.createInterstitial(portraitAdUnitId, activity);
				portraitInterstitial.setInterstitialAdListener(this);
				portraitInterstitial.load();
				FuseLog.v(TAG, "Created new portrait interstitial with adunit: " + this.portraitAdUnitId + " | " + portraitInterstitial.hashCode());
				didSet = true;
			}
		}
		return didSet;
	}
}
