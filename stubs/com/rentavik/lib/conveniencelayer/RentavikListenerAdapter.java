/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.RentavikListenerAdapter): a
 * listener that ignores every event, to override only the ones needed.
 */
package com.rentavik.lib.conveniencelayer;

import com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;
import com.rentavik.lib.conveniencelayer.events.AdHideEvent;
import com.rentavik.lib.conveniencelayer.events.AdShowEvent;

public class RentavikListenerAdapter implements IRentavikListener
{
	public void onShow(RentavikBaseAd ad, AdShowEvent event)
	{
	}

	public void onHide(RentavikBaseAd ad, AdHideEvent event)
	{
	}

	public void onFail(RentavikBaseAd ad, AdFailEvent event)
	{
	}

	public void onDismissFullscreen(RentavikBaseAd ad, AdDismissFullscreenEvent event)
	{
	}
}
