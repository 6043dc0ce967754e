/*
 * Adapts the static video SDK to the AdProvider interface through VungleWrapper, whose instance
 * methods forward to static calls so that a substitute wrapper can be passed in. The first
 * settings with an activity and an id initialise the SDK and register this provider for its
 * events. Those events are forwarded to the inherited listener.
 */
package com.zalvebex.ads.providers;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.AdManager.Settings;

import unnamed.VungleEventListener;
import unnamed.VungleSdk;

public class VungleAdProvider extends AdProvider implements VungleEventListener {

	private boolean initialized = false;
	private final VungleWrapper vungle;

	public VungleAdProvider(VungleWrapper vungle)
	{
		this.vungle = vungle;
	}

	@Override
	public boolean displayAd()
	{
		boolean didDisplay = false;
		// Displays only when the SDK reports a video; otherwise false is returned.
		if(isAdAvailable())
		{
			didDisplay = vungle.displayAdvert();
		}
		return didDisplay;
	}

	@Override
	public int getId()
	{
		return AdProvider.VUNGLE;
	}

	public boolean isAdAvailable()
	{
		return vungle.isVideoAvailable();
	}

	@Override
	public void onSettingsUpdated(Settings settings)
	{
		if(settings != null && settings.activity != null && settings.vungleId != null)
		{
			Activity vungleActivity = settings.activity;
			String id = settings.vungleId;
			// Initialisation runs once, so later activities or ids in newer settings are ignored.
			if(!initialized)
			{
				initialized = true;
				vungle.init(vungleActivity, id);
				vungle.setEventListener(this);
			}
		}
	}

	public void onVungleAdEnd()
	{
		if(listener != null)
		{
			listener.onAdClosed(this);
		}
	}

	public void onVungleAdStart()
	{
		if(listener != null)
		{
			listener.onAdDisplayed(this);
		}
	}

	public void onVungleView(double secondsWatched, double totalDuration)
	{
		// An ad counts as completed only when the watched time reaches the duration, e.g. 29.5 of
		// 30 seconds reports nothing while 30 of 30 reports completion.
		if(secondsWatched >= totalDuration && listener != null)
		{
			listener.onAdCompleted(this);
		}
	}

	/**
	 * Provides a simple wrapper around Vungle's static methods.
	 */
	public static class VungleWrapper 
	{
		public boolean displayAdvert()
		{
			return VungleSdk.displayAdvert();
		}
		public void init(Context ctx, String id){ VungleSdk.init(ctx, id); }
		public boolean isVideoAvailable()
		{
			return VungleSdk.isVideoAvailable();
		}
		public void onPause(){ VungleSdk.pause(); }
		public void onResume()
		{ 
			VungleSdk.resume();
		}
		public void setAutoRotation(boolean autoRotate){ VungleSdk.setAutoRotation(autoRotate); }
		public void setBackButtonEnabled(boolean backButtonEnabled)	{ VungleSdk.setBackButtonEnabled(backButtonEnabled); }
		public void setEventListener(VungleEventListener listener){ VungleSdk.setEventListener(listener);}
	}
}
