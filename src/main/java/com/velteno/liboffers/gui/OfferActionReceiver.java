package com.velteno.liboffers.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Forwards the four actions registered in the constructor to the matching OfferGuiImpl methods. A
 * new action needs both a filter here and a branch in onReceive.
 */
class OfferActionReceiver extends BroadcastReceiver {

	/**
	 * This class allows us to listen for notifications that correspond
	 * to various offer state changes and user interactions.
	 */
	private OfferGuiImpl gui;
	private Context context;

	public OfferActionReceiver(OfferGuiImpl gui, Context context) {
		super();
		this.gui = gui;
		this.context = context;

		// Begin listening for offer notifications.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("shownextoffer"));
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("activateoffer"));
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("closeoffer"));
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("showbadgenotification"));
	}

	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		// Once unregistered, this receiver holds no reference to the GUI.
		gui = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions other than the four below are ignored.
		String notification = intent.getAction();

		if (notification.equals("shownextoffer")) {
			// Show the next offer(s) from the corner
			gui.showNextOffer(intent);
		} else if (notification.equals("activateoffer")) {
			// Activate an offer
			gui.offerActivated(intent);
		} else if (notification.equals("closeoffer")) {
			// Close an offer
			gui.offerClosed(intent);
		} else if (notification.equals("showbadgenotification")) {
			// Show a badge with the number of offers left to display.
			gui.showBadgeNotification(intent);
		}
	}

}
