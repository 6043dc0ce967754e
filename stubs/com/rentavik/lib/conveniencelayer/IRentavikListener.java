/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.IRentavikListener): what an
 * ad tells its listeners.
 */
package com.rentavik.lib.conveniencelayer;

import com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;
import com.rentavik.lib.conveniencelayer.events.AdHideEvent;
import com.rentavik.lib.conveniencelayer.events.AdShowEvent;

public interface IRentavikListener
{
	void onShow(RentavikBaseAd ad, AdShowEvent event);

	void onHide(RentavikBaseAd ad, AdHideEvent event);

	void onFail(RentavikBaseAd ad, AdFailEvent event);

	void onDismissFullscreen(RentavikBaseAd ad, AdDismissFullscreenEvent event);
}
