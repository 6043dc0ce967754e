// Stand-in for Google Play's in-app billing service (the store app's side of in-app purchases),
// which is not part of this project. It answers unpaid: billing is supported (the bind to it
// goes through), a purchase ends without payment and a restore finds nothing bought.
package com.android.vending.billing;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingService
{
	/**
	 * The action the store's billing service is bound with, in the store's package.
	 */
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";

	/**
	 * What the store answers to the app's requests.
	 */
	public interface Store
	{
		/**
		 * Runs the checkout for productId and returns true only when it was paid for.
		 */
		boolean purchase(String packageName, String productId, String developerPayload);

		/**
		 * The ids of the products the store holds as bought by this package's user.
		 */
		List<String> purchasedProducts(String packageName);
	}

	private static Store sStore = new Unpaid();

	/**
	 * The store's answers for the binder its service hands back on bind. The store does not run
	 * here, so they come from this process whatever the binder is.
	 */
	public static Store asStore(IBinder binder)
	{
		return sStore;
	}

	/**
	 * Lets other answers take the place of the unpaid ones; null brings these back.
	 */
	public static void setStore(Store store)
	{
		sStore = (store != null) ? store : new Unpaid();
	}

	private static class Unpaid implements Store
	{
		@Override
		public boolean purchase(String packageName, String productId, String developerPayload)
		{
			return false;
		}

		@Override
		public List<String> purchasedProducts(String packageName)
		{
			return new ArrayList<String>();
		}
	}
}
