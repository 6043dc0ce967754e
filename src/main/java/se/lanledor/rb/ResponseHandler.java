package se.lanledor.rb;

// ----------------------------------------------------------------------
// Class ResponseHandler
// ----------------------------------------------------------------------
/**
 * Hands the store's answers from BillingService to the registered purchase observer. Answers
 * that come while no observer is registered are dropped.
 */
public class ResponseHandler
{
	private static lePurchaseObserver sPurchaseObserver = null;
	
	// ----------------------------------------------------------------------
	// register()
	// ----------------------------------------------------------------------
	/**
	 * One observer at a time: a newer activity's observer takes the place of the last one.
	 */
	public static synchronized void register(lePurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}
	
	static synchronized void purchaseResponse(String productId, boolean bBought)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(productId, bBought);
	}
	
	static synchronized void restoreResponse(boolean bSuccess)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRestoreTransactionsResponse(bSuccess);
	}
}
