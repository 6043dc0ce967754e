/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.RentavikAnimatedBanner): a
 * banner laid on a given layout and shown and hidden with given animations. The banner is a plain
 * placeholder view (one solid shape with the word "Ad") of the banner's size; nothing goes to a
 * network.
 */
package com.rentavik.lib.conveniencelayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavik.lib.conveniencelayer.events.AdFailEvent;

public class RentavikAnimatedBanner extends RentavikBaseAd
{
	/**
	 * When set, the next showAd of any banner fails with this event instead of showing (a throttled
	 * event, or a plain failure); it is used up by that call. Nothing sets it by itself.
	 */
	public static AdFailEvent nextFail = null;

	private final TextView mView;
	private Animation mAnimIn = null;
	private Animation mAnimOut = null;
	private boolean mbVisible = false;

	public RentavikAnimatedBanner(Activity activity, RentavikAdSize size, RelativeLayout layout,
			RelativeLayout.LayoutParams layoutParams, String zoneId, String name, int refreshSeconds, boolean bTest)
	{
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.rgb(255, 140, 0));

		mView = new TextView(activity);
		mView.setText("Ad");
		mView.setTextColor(Color.BLACK);
		mView.setTextSize(24);
		mView.setGravity(Gravity.CENTER);
		mView.setBackground(shape);
		mView.setWidth((int) (size.getWidth() * density));
		mView.setHeight((int) (size.getHeight() * density));
		mView.setVisibility(View.GONE);
		layout.addView(mView, layoutParams);
	}

	public void setAnims(Animation animIn, Animation animOut)
	{
		mAnimIn = animIn;
		mAnimOut = animOut;
	}

	public void setLayoutParams(RelativeLayout.LayoutParams layoutParams)
	{
		mView.setLayoutParams(layoutParams);
	}

	public boolean isVisible()
	{
		return mbVisible;
	}

	public void showAd()
	{
		if (mbDestroyed)
			return;
		if (nextFail != null)
		{
			AdFailEvent event = nextFail;
			nextFail = null;
			tellFail(event);
			return;
		}
		mView.setVisibility(View.VISIBLE);
		if (mAnimIn != null)
			mView.startAnimation(mAnimIn);
		mbVisible = true;
		tellShow();
	}

	public void hideAd()
	{
		if (mbDestroyed)
			return;
		// A parent keeps drawing a child while its animation runs, so the slide out shows.
		if (mAnimOut != null)
			mView.startAnimation(mAnimOut);
		mView.setVisibility(View.GONE);
		mbVisible = false;
		tellHide();
	}

	@Override
	void destroy()
	{
		super.destroy();
		mbVisible = false;
		mView.clearAnimation();
		if (mView.getParent() != null)
			((ViewGroup) mView.getParent()).removeView(mView);
	}
}
