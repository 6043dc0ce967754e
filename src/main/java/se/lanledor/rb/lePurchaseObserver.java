package se.lanledor.rb;

import android.os.Handler;

// ----------------------------------------------------------------------
// Class lePurchaseObserver
// ----------------------------------------------------------------------
/**
 * Takes the store's answers to the activity: each one is posted to the handler given, so it is
 * dealt with on the activity's thread, in the order the answers came.
 */
public class lePurchaseObserver
{
	private final RobberybobActivity mActivity;
	private final Handler mHandler;
	
	public lePurchaseObserver(RobberybobActivity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}
	
	void postPurchaseStateChange(final String productId, final boolean bBought)
	{
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				onPurchaseStateChange(productId, bBought);
			}
		});
	}
	
	void postRestoreTransactionsResponse(final boolean bSuccess)
	{
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				mActivity.onPurchasesRestored(bSuccess);
			}
		});
	}
	
	// ----------------------------------------------------------------------
	// onPurchaseStateChange()
	// ----------------------------------------------------------------------
	/**
	 * A bought product is stored under its id in the activity's preferences, where
	 * isPlayerOnline looks for it, before the engine hears of it; a product not bought leaves
	 * what is stored as it is. An ad-removing product takes the ads away once stored.
	 */
	void onPurchaseStateChange(String productId, boolean bBought)
	{
		if (bBought)
			mActivity.getPreferences(0).edit().putBoolean(productId, true).commit();
		
		mActivity.getSurfaceView().quePurchaseStateChanged(bBought, productId);
		
		if (bBought && (productId.contains("fortunepack") || productId.contains("luxurypack")))
			RobberybobActivity.removeAdsAfterPurchase(productId);
	}
}
