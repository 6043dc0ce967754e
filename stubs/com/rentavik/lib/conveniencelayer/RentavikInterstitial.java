/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.RentavikInterstitial): a
 * full-screen ad, cached first and then shown. The ad is a plain placeholder (one solid screen
 * with the word "Ad") that a tap or back closes; nothing goes to a network.
 */
package com.rentavik.lib.conveniencelayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class RentavikInterstitial extends RentavikBaseAd
{
	private boolean mbCached = false;
	private Dialog mDialog = null;

	public RentavikInterstitial(Activity activity, String zoneId, String name, boolean bTest)
	{
		super(activity);
	}

	public void cacheAd()
	{
		if (mbDestroyed)
			return;
		mbCached = true;
	}

	public boolean hasCachedAd()
	{
		return mbCached;
	}

	// Shows the cached ad full screen; the ad is used up. Closing it tells onDismissFullscreen.
	public void showAd()
	{
		if (mbDestroyed || !mbCached)
			return;
		mbCached = false;

		TextView view = new TextView(getActivity());
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setTextSize(48);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(30, 60, 200));

		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				mDialog = null;
				tellDismissFullscreen();
			}
		});
		mDialog = dialog;
		dialog.show();
	}

	@Override
	void destroy()
	{
		super.destroy();
		mbCached = false;
		if (mDialog != null)
		{
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
