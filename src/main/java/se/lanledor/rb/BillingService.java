package se.lanledor.rb;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

import java.util.LinkedList;

// ----------------------------------------------------------------------
// Class BillingService
// ----------------------------------------------------------------------
/**
 * Talks to the store's billing service for the activity: binds to it, sends purchase and restore
 * requests and hands the store's answers to ResponseHandler, whose observer takes them to the
 * activity's thread. The activity creates it with new and lends it its context (setContext).
 * Requests come from the engine's thread, the connection from the main thread.
 */
public class BillingService extends Service implements ServiceConnection
{
	// ----------------------------------------------------------------------
	// Variables
	// ----------------------------------------------------------------------
	private MarketBillingService.Store mStore = null;
	private boolean mbBound = false;
	
	/**
	 * Requests made while the bind is on its way; they run in order once the store is connected.
	 */
	private final LinkedList<Runnable> mPendingRequests = new LinkedList<Runnable>();
	
	// ----------------------------------------------------------------------
	// setContext()
	// ----------------------------------------------------------------------
	public void setContext(Context context)
	{
		attachBaseContext(context);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	// ----------------------------------------------------------------------
	// checkBillingSupported()
	// ----------------------------------------------------------------------
	/**
	 * True when the store's billing service can be reached: it is connected, or the bind to it
	 * went through.
	 */
	public synchronized boolean checkBillingSupported()
	{
		return mStore != null || bindToStore();
	}
	
	// ----------------------------------------------------------------------
	// requestPurchase()
	// ----------------------------------------------------------------------
	/**
	 * Asks the store to sell productId; the answer, bought or not, reaches the observer. Returns
	 * false when the store can't be reached.
	 */
	public boolean requestPurchase(final String productId, final String developerPayload)
	{
		return runRequest(new Runnable() 
		{
			public void run() 
			{
				boolean bBought = mStore.purchase(getPackageName(), productId, developerPayload);
				ResponseHandler.purchaseResponse(productId, bBought);
			}
		});
	}
	
	// ----------------------------------------------------------------------
	// restoreTransactions()
	// ----------------------------------------------------------------------
	/**
	 * Asks the store which products this user has bought. Each one reaches the observer as
	 * bought, then the restore's end; the end alone, as failed, when the store can't be reached.
	 */
	public boolean restoreTransactions()
	{
		boolean bSent = runRequest(new Runnable() 
		{
			public void run() 
			{
				for (String productId : mStore.purchasedProducts(getPackageName()))
					ResponseHandler.purchaseResponse(productId, true);
				
				ResponseHandler.restoreResponse(true);
			}
		});
		
		if (!bSent)
			ResponseHandler.restoreResponse(false);
		
		return bSent;
	}
	
	// ----------------------------------------------------------------------
	// unbind()
	// ----------------------------------------------------------------------
	/**
	 * Lets go of the store's billing service; requests still waiting for it are dropped.
	 */
	public synchronized void unbind()
	{
		if (mbBound)
			unbindService(this);
		
		mbBound = false;
		mStore = null;
		mPendingRequests.clear();
	}
	
	/**
	 * Runs the request at once when the store is connected, else keeps it for the connection.
	 */
	private synchronized boolean runRequest(Runnable request)
	{
		if (mStore != null)
		{
			request.run();
			return true;
		}
		
		if (!bindToStore())
			return false;
		
		mPendingRequests.add(request);
		return true;
	}
	
	private boolean bindToStore()
	{
		if (!mbBound)
		{
			Intent intent = new Intent(MarketBillingService.BIND_ACTION);
			intent.setPackage(MarketBillingService.STORE_PACKAGE);
			mbBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		return mbBound;
	}
	
	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service)
	{
		mStore = MarketBillingService.asStore(service);
		
		while (!mPendingRequests.isEmpty())
			mPendingRequests.removeFirst().run();
	}
	
	/**
	 * The bind stays; Android connects the service again when it comes back.
	 */
	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		mStore = null;
	}
}
