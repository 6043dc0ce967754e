/*
 * Creates and drives three ads from the Rentavik library for RobberybobActivity: a menu banner, an
 * optional in-game banner and an interstitial. The constructor sets up the library. init must
 * follow once the activity's layout exists, to build the ads and register one shared listener on
 * each. The listener turns show, hide and fail events into engine calls queued through the
 * activity's surface view. animateBanner and showInterstitial push show, hide and cache requests
 * onto the UI thread. mbAdVisible holds the last visibility asked of the banners, and lets the
 * listener hide a banner that appears unasked.
 */
package se.lanledor.rb;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.rentavik.lib.conveniencelayer.Rentavik;
import com.rentavik.lib.conveniencelayer.RentavikAdSize;
import com.rentavik.lib.conveniencelayer.RentavikAnimatedBanner;
import com.rentavik.lib.conveniencelayer.RentavikBaseAd;
import com.rentavik.lib.conveniencelayer.RentavikInterstitial;
import com.rentavik.lib.conveniencelayer.RentavikListenerAdapter;
import com.rentavik.lib.conveniencelayer.IRentavikListener;
import com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;
import com.rentavik.lib.conveniencelayer.events.AdHideEvent;
import com.rentavik.lib.conveniencelayer.events.AdShowEvent;

// ----------------------------------------------------------------------
// Class AdManager
// ----------------------------------------------------------------------
public class AdManager 
{
	// ----------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------
	// To get the rentavik listener events.
	protected IRentavikListener mListener = new RentavikListenerAdapter()
	{
		// Called when an ad has been hidden. This is normally invoked in response 
		// to the ad click.
		public void onHide(final RentavikBaseAd ad, AdHideEvent event) 
		{
			// Ad is hidden cache the new ad.
			if(ad == mIngameBanner)
			{
				// When the in-game banner hides, the engine is told no ad is showing, along with
				// the banner's pixel size.
				RobberybobActivity activity = RobberybobActivity.getInstance();
				activity.getSurfaceView().queAdVisible(false, miBannerWidth, miBannerHeight);
			}
			else if(ad == mInterstitial)
				mInterstitial.cacheAd();
		};
		
		public void onShow(final RentavikBaseAd ad, AdShowEvent event) 
		{
			RobberybobActivity activity = RobberybobActivity.getInstance();
			if(activity != null)
			{
				// Check if ad is visible if not hide it (we do this to avoid seeing 
				// the icon in the corner of the screen for a brief moment after it has been triggered).
				if(!mbAdVisible)
				{
					// The Handler binds to the looper of the thread delivering this callback. One
					// second later it hides whichever banner fired, whatever mbAdVisible is by
					// then.
					Handler handler = new Handler();
			        Runnable launch = new Runnable()
			        {
			            @Override
			            public void run()
			            {
			            	if(ad == mMenuBanner)
			            		mMenuBanner.hideAd();
			            	if(ad == mIngameBanner)
			            		mIngameBanner.hideAd();
			            }
			        };
			        handler.postDelayed(launch, 1 * 1000);
				}
				
				// Showing the menu banner asks the engine to move the menu buttons, and onFail
				// sends false for the same banner. The in-game banner instead reports its
				// visibility and pixel size.
				if(ad == mMenuBanner)
				{
					activity.getSurfaceView().queMoveMenuButtons(true);
				}
				if(ad == mIngameBanner)
					activity.getSurfaceView().queAdVisible(true, miBannerWidth, miBannerHeight);
			}
		}
		
		public void onDismissFullscreen(RentavikBaseAd ad, AdDismissFullscreenEvent event) 
		{			
			// Runs for any ad dismissed from fullscreen. It flags the renderer and starts caching
			// the next interstitial, so init must have created mInterstitial.
			RobberybobActivity.getInstance().getRenderer().setBackFromReklam();	
			mInterstitial.cacheAd();
		}
		
		@Override
		public void onFail(final RentavikBaseAd ad, AdFailEvent event)
		{
			RobberybobActivity activity = RobberybobActivity.getInstance();
			// A failed banner sends the engine the opposite of what onShow sends for it.
			if(ad == mMenuBanner)
				activity.getSurfaceView().queMoveMenuButtons(false);
			if(ad == mIngameBanner)
				activity.getSurfaceView().queAdVisible(false, miBannerWidth, miBannerHeight);
			
			// Only throttled failures schedule a retry; any other failure schedules nothing.
			if (event.wasRequestThrottled())
            {
                // hold your horses!  Can't request yet..
                final long milis = event.getMinTimeUntilNextRequest();
                // schedule a task to fire ad requist in milis ms
                Handler handler = new Handler();
                Runnable launch = new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	if(ad == mMenuBanner)
                    		mMenuBanner.showAd();
                    	if(ad == mIngameBanner)
                    		mIngameBanner.showAd();
                    }
                };
                // The retry waits the time the library reports: 5000 ms means showAd runs five
                // seconds later on this thread's looper.
                handler.postDelayed(launch, milis);
            }
		}
	};
	
	/**
	 * Stays null unless init was called with true. Listener events are matched to a banner by
	 * reference.
	 */
	private RentavikAnimatedBanner mIngameBanner;;
	private RentavikAnimatedBanner mMenuBanner;
	private RentavikInterstitial mInterstitial;
	
	private RobberybobActivity mActivity = null;
	
	/**
	 * Shared by both banners. animateBanner sets it for whichever banner it targets.
	 */
	private boolean mbAdVisible = false;
	
	/**
	 * Kept so animateBanner can zero this same object's margins before showing the in-game banner.
	 */
	RelativeLayout.LayoutParams mIngamelayoutParams = null;
	/**
	 * Pixel size of a BANNER ad, computed in init as its size times display density and then
	 * truncated; a size of 50 at density 1.33 gives 66.
	 */
	int miBannerHeight = 0;
	int miBannerWidth = 0;
	
	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
    public AdManager(RobberybobActivity activity)
    {
    	// The ads stay null until init, so showInterstitial and animateBanner do nothing before
    	// then.
    	mIngameBanner = null;
    	mMenuBanner = null;
    	mInterstitial = null;
    	
    	// Rentavik is set up with the app id before any banner or interstitial exists; init creates
    	// those later.
    	Rentavik.init(activity, "YOUR_RENTAVIK_APP_ID");
    	Rentavik.setLoggingEnabled(false);
    	
    	// Used later by init, showInterstitial and removeAds.
    	mActivity = activity;
    }
    
 	// ----------------------------------------------------------------------
 	// init()
 	// ----------------------------------------------------------------------
    public void init(boolean bIngameAd)
    {	
    	// Layout params for the menu ad.
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // We push the ads to the upper right corner.
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        // findViewById only finds R.id.root after the activity's content view is set, so init must
        // run after that.
        RelativeLayout layout = (RelativeLayout) mActivity.findViewById(R.id.root);
        
        RentavikAdSize adSize = RentavikAdSize.BANNER;
        
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        miBannerHeight = (int) (adSize.getHeight() * mDisplayMetrics.density);
        miBannerWidth = (int) (adSize.getWidth()* mDisplayMetrics.density);
        
        if(bIngameAd)
        {
        	// Start with a top margin of -miBannerHeight in the ingame view since it will be animated out from the
	    	// beginning.
	    	mIngamelayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        mIngamelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        mIngamelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        // animateBanner sets all four margins to zero before it first shows this banner.
	        mIngamelayoutParams.setMargins(0, -miBannerHeight, 0, miBannerHeight);
	        
	    	// in-game ad
	        Animation animIn1 = AnimationUtils.loadAnimation(mActivity, R.anim.ad_in_anim);
	        animIn1.setFillEnabled(true);
	        Animation animOut1 = AnimationUtils.loadAnimation(mActivity, R.anim.ad_out_anim);
	        animOut1.setFillEnabled(true);
	        
	        // Added to the same root layout as the menu banner but with its own params, so margin
	        // changes affect only this banner.
	        mIngameBanner = new RentavikAnimatedBanner(mActivity, RentavikAdSize.BANNER, layout, mIngamelayoutParams, "YOUR_INGAME_BANNER_ZONE_ID", "IngameBanner", 30, false/* test */);
	        mIngameBanner.setAnims(animIn1, animOut1);
	        mIngameBanner.addRentavikListener(mListener);
        }
        
    	// Menu ad
    	Animation animIn2 = AnimationUtils.loadAnimation(mActivity, R.anim.ad_in_anim);
        animIn2.setFillEnabled(true);
        Animation animOut2 = AnimationUtils.loadAnimation(mActivity, R.anim.ad_out_anim);
        animOut2.setFillEnabled(true);
        mMenuBanner = new RentavikAnimatedBanner(mActivity, RentavikAdSize.BANNER, layout, layoutParams, "YOUR_MENU_BANNER_ZONE_ID", "MenuBanner", 30, false/* test */);
        mMenuBanner.setAnims(animIn2, animOut2);
        mMenuBanner.addRentavikListener(mListener);
        // animateBanner reaches this manager through RobberybobActivity.getInstance().mAdManager.
        // The activity must already hold this manager there, or this call throws
        // NullPointerException.
        animateBanner(true, false);
        
        // interstitial
    	mInterstitial = new RentavikInterstitial(mActivity, "YOUR_INTERSTITIAL_ZONE_ID", "interstitial", false /* test */);
    	mInterstitial.addRentavikListener(mListener);
        // Preloading lets a later showInterstitial find a cached ad.
        mInterstitial.cacheAd();
    }
    
    public void onShowActivity(Activity activity)
    {
    	// These three methods forward the given activity's lifecycle to the library; the argument
    	// need not be mActivity.
    	Rentavik.onResumeActivity(activity);
    }
    
    public void onHideActivity(Activity activity)
    {
    	Rentavik.onPauseActivity(activity);
    }
    
    public void onDestroy(Activity activity)
    {
    	Rentavik.onDestroyActivity(activity);
    }
    
    public void removeAds()
    {
    	// Hide the ad to free some resources.
    	RobberybobActivity.getInstance().getSurfaceView().queAdsRemoved();
    	// Notifies native code through the GL thread, then tears down Rentavik for the activity.
    	Rentavik.onDestroyActivity(mActivity);
    }
    
    public boolean showInterstitial(boolean bBeforeGame)
    {
    	if(mInterstitial != null)
    	{
	    	// With a cached ad, the show is posted to the UI thread and true returns at once,
	    	// meaning a show was scheduled. Otherwise caching starts and the result is false.
	    	// Without init, mInterstitial is null and the result is false.
	    	if(mInterstitial.hasCachedAd())
	    	{
	    		mActivity.runOnUiThread(new Runnable()
	    		{
	    			@Override
					public void run()
	    			{
	    				mInterstitial.showAd();
	    			}
	    		});
	    		
	    		// We show ad.
	    		return true;
	    	}
	    	else
	    	{
	    		mActivity.runOnUiThread(new Runnable()
	    		{
	    			@Override
					public void run()
	    			{
	    				mInterstitial.cacheAd();
	    			}
	    		});
	    	}
    	}
    	
    	// We don't show ad.
    	return false;
    }
    
    public static void animateBanner(boolean bDisplayAd, boolean bIngameBanner)
    {
    	RobberybobActivity activity = RobberybobActivity.getInstance();
    	final AdManager adManager = activity.mAdManager;
    	// Set on the calling thread right away, before the posted layout change runs.
    	adManager.mbAdVisible = bDisplayAd;
    	
    	final boolean bAdVisible = bDisplayAd;
    	final boolean bAdIngameBanner = bIngameBanner;
    	
    	activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Update layout on ui-thread.
				if(bAdIngameBanner && adManager.mIngameBanner != null)
				{
					// Showing only when hidden and hiding only when visible makes repeated calls
					// with the same flag no-ops.
					if(bAdVisible && !adManager.mIngameBanner.isVisible())
					{
						// We want to push down the the ad from its former out of view position.
						adManager.mIngamelayoutParams.setMargins(0, 0, 0, 0 );
						adManager.mIngameBanner.setLayoutParams(adManager.mIngamelayoutParams);
						adManager.mIngameBanner.showAd();
					}
					else if(!bAdVisible && adManager.mIngameBanner.isVisible())
						adManager.mIngameBanner.hideAd();
				}
				else if(!bAdIngameBanner && adManager.mMenuBanner != null)
				{
					if(bAdVisible && !adManager.mMenuBanner.isVisible())
						adManager.mMenuBanner.showAd();
					else if(!bAdVisible && adManager.mMenuBanner.isVisible())
						adManager.mMenuBanner.hideAd();
				}
			}
		});
    }
}
