/*
 * Listens on the app-local broadcast bus for the offerBackgroundLayerActive action and hands each
 * matching intent to a session's offerBackgroundChanged. The constructor registers the receiver at
 * once, so it is live as soon as it is built. unregister removes it from the same
 * LocalBroadcastManager and drops the weak link to the session.
 */
package com.velteno.liboffers.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import android.support.v4.content.LocalBroadcastManager;

class OfferBackgroundReceiver extends BroadcastReceiver {
	
	final OfferPrivateSession session; 
	private Context context;
	/**
	 * Holds the session that receives the broadcasts, reached only through this weak reference.
	 */
	private WeakReference<OfferPrivateSession> sessionRef;
   
	public OfferBackgroundReceiver(OfferPrivateSession session, OfferPrivateSession background, Context context) {
		super();
		this.session = session;
		this.sessionRef =  new WeakReference<OfferPrivateSession>(background);
		this.context=context; 
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerBackgroundLayerActive"));
	}
    
    public void unregister() {
		LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
        this.sessionRef =  null;
    }
 
	@Override
	public void onReceive(Context context, Intent intent) {
		// Rechecks the action and skips the call when the weakly held session has been collected.
		if (intent.getAction().equals("offerBackgroundLayerActive") && sessionRef.get() != null) {
            sessionRef.get().offerBackgroundChanged(intent);
		}
	}
}
