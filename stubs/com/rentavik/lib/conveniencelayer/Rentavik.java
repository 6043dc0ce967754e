/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.Rentavik): the SDK's set-up
 * and the activity lifecycle calls. It keeps the ads made for each activity; nothing goes to a
 * network.
 */
package com.rentavik.lib.conveniencelayer;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Rentavik
{
	private static boolean sbLogging = true;
	private static final List<RentavikBaseAd> sAds = new ArrayList<RentavikBaseAd>();
	private static final Set<Activity> sPaused = new HashSet<Activity>();

	public static void init(Activity activity, String appId)
	{
		log("init " + appId);
	}

	public static void setLoggingEnabled(boolean bEnabled)
	{
		sbLogging = bEnabled;
	}

	public static void onPauseActivity(Activity activity)
	{
		sPaused.add(activity);
		log("paused " + activity);
	}

	public static void onResumeActivity(Activity activity)
	{
		sPaused.remove(activity);
		log("resumed " + activity);
	}

	// Tears down every ad made for the activity: banners leave their layout, a shown interstitial
	// closes, and the ads answer no more calls.
	public static void onDestroyActivity(Activity activity)
	{
		sPaused.remove(activity);
		for (RentavikBaseAd ad : new ArrayList<RentavikBaseAd>(sAds))
		{
			if (ad.getActivity() == activity)
			{
				ad.destroy();
				sAds.remove(ad);
			}
		}
		log("destroyed " + activity);
	}

	public static boolean isPaused(Activity activity)
	{
		return sPaused.contains(activity);
	}

	static void register(RentavikBaseAd ad)
	{
		sAds.add(ad);
	}

	static void log(String message)
	{
		if (sbLogging)
			Log.d("Rentavik", message);
	}
}
