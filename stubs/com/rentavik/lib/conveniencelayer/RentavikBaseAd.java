/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.RentavikBaseAd): what all
 * ads share, their activity and their listeners.
 */
package com.rentavik.lib.conveniencelayer;

import android.app.Activity;

import com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;
import com.rentavik.lib.conveniencelayer.events.AdHideEvent;
import com.rentavik.lib.conveniencelayer.events.AdShowEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class RentavikBaseAd
{
	private final Activity mActivity;
	private final List<IRentavikListener> mListeners = new ArrayList<IRentavikListener>();
	// Set by Rentavik.onDestroyActivity; a destroyed ad does nothing more.
	boolean mbDestroyed = false;

	RentavikBaseAd(Activity activity)
	{
		mActivity = activity;
		Rentavik.register(this);
	}

	public void addRentavikListener(IRentavikListener listener)
	{
		mListeners.add(listener);
	}

	Activity getActivity()
	{
		return mActivity;
	}

	void destroy()
	{
		mbDestroyed = true;
	}

	void tellShow()
	{
		for (IRentavikListener l : new ArrayList<IRentavikListener>(mListeners))
			l.onShow(this, new AdShowEvent());
	}

	void tellHide()
	{
		for (IRentavikListener l : new ArrayList<IRentavikListener>(mListeners))
			l.onHide(this, new AdHideEvent());
	}

	void tellFail(AdFailEvent event)
	{
		for (IRentavikListener l : new ArrayList<IRentavikListener>(mListeners))
			l.onFail(this, event);
	}

	void tellDismissFullscreen()
	{
		for (IRentavikListener l : new ArrayList<IRentavikListener>(mListeners))
			l.onDismissFullscreen(this, new AdDismissFullscreenEvent());
	}
}
