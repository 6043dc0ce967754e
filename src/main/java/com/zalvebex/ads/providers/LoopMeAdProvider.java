/*
 * Drives one interstitial built by a LoopMeFactory. onSettingsUpdated sets up the static library
 * once, creates and loads an interstitial for the current activity and app key, and registers this
 * provider for its lifecycle callbacks. Those callbacks forward load, show, click and close events
 * to the inherited listener. A close triggers the next load, and a failed load is only retried on
 * the next settings update.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;

import com.zalvebex.ads.AdManager.Settings;
import com.zalvebex.l1.CB_LifecycleListener;
import com.zalvebex.l1.CB_LoopMe;
import com.zalvebex.l1.base.CB_LoopMeInterstitial;
import com.zalvebex.l1.utilites.CB_LogLevel;
import com.zalvebex.log.FuseLog;

/**
 * Ad provider for LoopMe interstitials.  It registers itself as listener for load, show, and error 
 */
public class LoopMeAdProvider extends AdProvider implements CB_LifecycleListener
{

	private final static String TAG = "LoopMeAdProvider";

	/**
	 * Injectable, so the second constructor can supply the interstitial from a different factory.
	 */
	private LoopMeFactory factory;

	private CB_LoopMeInterstitial interstitial;
	private boolean initialized = false;
	private boolean didFail = false;

	public LoopMeAdProvider()
	{
		this(new LoopMeFactory());
	}

	/**
	 * Create a new instance with a custom factory.
	 */
	public LoopMeAdProvider(LoopMeFactory factory)
	{
		this.factory = factory;
	}

	public boolean displayAd()
	{
		boolean displayed = false;
		// Ready means an interstitial exists and reports isReady; otherwise nothing is shown and
		// false is returned.
		if(!isAdAvailable())
		{
			FuseLog.v(TAG, "displayAd - loopme not ready");		
		}
		else
		{
			FuseLog.v(TAG, "displayAd - Showing loopme ad");
			displayed = interstitial.show();
		}

		return displayed;
	}

	@Override
	public int getId()
	{
		return AdProvider.LOOP_ME;
	}

	public CB_LoopMeInterstitial getInterstitial()
	{
		return interstitial;
	}

	public boolean isAdAvailable()
	{
		if(interstitial == null)
		{
			return false;
		}
		else
		{
			return interstitial.isReady();
		}
	}

	@Override
	public void onAdClicked() {
		FuseLog.v(TAG, "Ad clicked");
		if(listener != null){
			listener.onAdClicked(this);
		}
	}

	@Override
	public void onAdsHide() {
		FuseLog.v(TAG, "Ad hidden");
		if(listener != null){
			listener.onAdClosed(this);
		}
		if(interstitial != null){
			// Loading right after the close prepares the next ad for the following displayAd.
			interstitial.load();
		}	
	}

	@Override
	public void onAdsShow() {
		FuseLog.v(TAG, "Ad dispayed");
		if(listener != null){
			listener.onAdDisplayed(this);
		}
	}

	@Override
	public void onExitNoClicked() {	}

	@Override
	public void onExitYesClicked() { }

	@Override
	public void onLeaveApp() {}

	@Override
	public void onLoadFail()
	{
		FuseLog.e(TAG, "Ad load failed");
		// Remembered so that the next onSettingsUpdated with an unchanged activity and key reloads
		// the existing interstitial.
		didFail = true;
	}

	@Override
	public void onLoadSuccessfull()
	{		
		FuseLog.v(TAG, "Ad loaded");
		if(listener != null)
		{
			listener.onAdAvailable(this);
		}		
	}

	public void onSettingsUpdated(Settings settings)
	{
		if(settings != null)
		{
			Activity activity = settings.activity;
			if(activity != null)
			{
				String appKey = settings.loopMeId;
				if(appKey != null)
				{
					// Library setup happens once per provider, using the activity from the first
					// complete settings; later activities do not run it again.
					if(!initialized)
					{
						initialized = true;
						CB_LoopMe.init(activity);
						CB_LoopMe.setLogLevel(CB_LogLevel.DEBUG);
					}
					// A new interstitial is built when there is none, when the activity is a
					// different object, or when the app key text differs; otherwise only an
					// earlier failed load causes a reload.
					if(interstitial == null || activity != interstitial.getActivity() || !appKey.equals(interstitial.getAppKey()))
					{
						FuseLog.v(TAG, "Creating loopme interstitial");
						interstitial = factory.createInterstitial(activity, appKey);
						interstitial.addListener(this);
						interstitial.load();
						didFail = false;
					}
					else if (didFail)
					{
						FuseLog.v(TAG, "Ad had previously failed to load, trying to load new ad");
						interstitial.load();
						didFail = false;
					}
				}
			}
		}
	}
}
