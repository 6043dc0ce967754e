/*
 * Connects local broadcasts to one bubble node. The constructor registers this receiver with the
 * app's LocalBroadcastManager for four actions. onReceive forwards each of them to the node method
 * of the same name. shutdown unregisters the receiver and clears the node, so later deliveries are
 * dropped.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Volatile so the null written by shutdown is visible to onReceive on whichever thread it
     * runs.
     */
    private volatile BubbleNode node;
    private Context context;

    public BubbleNodeBroadcastReceiver(BubbleNode node, Context context) {

        this.node = node;
        this.context = context;

        // The same receiver is registered four times; the single unregisterReceiver call in
        // shutdown removes every one of these registrations.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("removenode"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerreleased"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Drops broadcasts that arrive after shutdown has cleared the node. The field is read once.
        BubbleNode node = this.node;
        if (node == null) {
            return;
        }

        String action = intent.getAction();
        // Actions other than the four registered ones fall through with no effect.
        if (action.equals("activateoffer")) {
            node.activateOffer(intent);
        } else if (action.equals("closeoffer")) {
            node.closeOffer(intent);
        } else if (action.equals("removenode")) {
            node.removeNode(intent);
        } else if (action.equals("offerreleased")) {
            node.offerReleased(intent);
        }
    }

    public void shutdown() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
        this.node = null;
    }
}
