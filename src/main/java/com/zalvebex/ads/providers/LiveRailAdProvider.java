/*
 * Wraps a video AdView in a single process-wide provider. onSettingsUpdated stores the activity
 * and publisher id and calls initAd, which builds one AdView and starts loading it. displayAd
 * launches LRActivity to play the view once adAvailable is true. Playback callbacks (onStarted,
 * onClicked, onCompleted, onAdStopped, onError) are forwarded to the inherited listener.
 * onAdStopped tears the view down and builds a new one at once, while onError only tears it down
 * and leaves the next settings update to rebuild it.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zalvebex.ads.AdManager.Settings;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;

public class LiveRailAdProvider extends AdProvider {

	private final static String TAG = "LiveRailAdProvider"; // For Debugging
	
	/**
	 * Set by the constructor, so getInstance and the listener callbacks, which pass instance
	 * rather than this, refer to the single live provider.
	 */
	private static LiveRailAdProvider instance = null; 

	AdView adView;  
	LRActivity liveRailActivity;
	private Activity activity;
	boolean adAvailable = false;
	private String adId;

	
	public static LiveRailAdProvider getInstance() { return instance; }
	
	public LiveRailAdProvider() {
		
		// A second construction throws instead of replacing the stored instance, so getInstance
		// keeps returning the first provider.
		if(null != instance) {
			// checking making sure there is only one instance  
			throw new IllegalStateException("Only one instance of the LRAdProvider can be created");
		} else {
			// stores the instance of the object
			instance = this;
		} 

		
	}
	
	
	/**
	 * Initializes the Live Rail adView, Adds eventlistener, Passes the adId, and initiates the ad. 
	 */
	private void initAd() {
		
		if(activity != null && adId != null)
		{
			// An existing view is kept as it is, so a changed adId only takes effect after
			// killAdView has cleared adView.
			if(adView == null) 
			{
				// Cleared before the new view loads, so isAdAvailable and displayAd report no ad
				// until the flag is set again.
				adAvailable=false;
				adView = new AdView(activity);
				
				adView.addEventListener("AdLoaded", onAdLoaded);
	
				Map<String, Object> vars = new HashMap<String, Object>();
				vars.put("LR_PUBLISHER_ID", adId);
				vars.put("LR_AUTOPLAY", 0);
				
				String videoId = FuseAPI.packageName;
				// The id is the package name with the app name appended, e.g. package
				// "com.example" and app "Game" give "com.exampleGame.android"; if either is null
				// or empty the fixed default is used instead.
				if (videoId == null || videoId.length() <= 0 || FuseAPI.appName == null || FuseAPI.appName.length() <= 0) {
					videoId = "com.zalvebex.app.android"; // default to any app
					
				}
				else videoId+=FuseAPI.appName+".android"; // [package name][app name].android
				
				vars.put("LR_VIDEO_ID", videoId);
				vars.put("LR_TITLE", videoId);
				
				adView.initAd(vars);
			}
		
		}
		
		else 
		{
			// Without an activity or an id no view can be built, so the reference is dropped and
			// isAdAvailable reports false.
			adView = null;
		}
	
	}
	
	@Override
	public boolean displayAd() {

		boolean success = false;

		// All three must hold; otherwise false is returned without starting anything.
		if(activity != null && adView != null && adAvailable) 
		{
			
			try 
			{

				Intent intent = new Intent(activity, LRActivity.class);
				activity.startActivity(intent);

				// Cleared only after a successful start, so the same loaded ad is not shown twice;
				// if the activity is not found the flag stays set and false is returned.
				adAvailable=false;
				success = true;

			} 
			
			catch (ActivityNotFoundException e) 
			{
				FuseLog.e(TAG, "Could not start LRActivity, check manifest entry");
			}
			
		}

		return success;
	
	}
	
	public AdView getAdView() {
		return adView;
	}

	@Override
	public int getId() {
		return AdProvider.LIVERAIL;
	}
	
	public boolean isAdAvailable() {
		return (adView != null && adAvailable );
	}
	
	public void killAdView() {
		
		if(adView != null) adView.removeEventListener("AdLoaded", onAdLoaded);
		adView = null;
		
	}

	public void onAdStopped() 
	{

		// Killing first makes adView null, which is the condition initAd needs to build and load a
		// fresh view for the next display.
		killAdView();
		initAd();
		listener.onAdClosed(instance);
	}

	public void onClicked() {
		listener.onAdClicked(instance);
	}

	public void onCompleted() {
		listener.onAdCompleted(instance);
	}

	public void onError() {
		
		FuseLog.d(TAG, "Something went wrong");
		
		// Unlike onAdStopped, no new view is built here; a later onSettingsUpdated with an
		// activity and an id does that.
		adAvailable = false;
		killAdView();
	}
	
	@Override
	public void onSettingsUpdated(Settings settings) {

		// The activity is replaced even with null, but adId is only refreshed when an activity is
		// present, and initAd runs only for a non-null id.
		this.activity = settings.activity;
		
		if(activity != null) 
		{
			
			adId = settings.liveRailId;
			
			if(adId != null) initAd();
			
		}

	}

	public void onStarted() {
		
		listener.onAdDisplayed(instance);
		
	}

/*********************************************************************************************************************************************
 * Begin LRAdProvider Listeners
 *********************************************************************************************************************************************/
	
	private final VPAIDEventListener onAdLoaded = new AdLoadedListener(this);
	

/*********************************************************************************************************************************************
 * End LRAdProvider Listeners
 *********************************************************************************************************************************************/

/*********************************************************************************************************************************************
 * Begin Getter/Setters
 *********************************************************************************************************************************************/
	
	public void setLiveRailActivity(LRActivity liveRailActivity) 
	{
		this.liveRailActivity = liveRailActivity;

	}






	


}
