package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

/**
 * BubbleViewControllerBroadcastReceiver.java - Receives internal messages for BubbleViewController.
 */
public class BubbleViewControllerBroadcastReceiver extends BroadcastReceiver {

    private BubbleViewController viewController;
    private Context context;

    /**
     * BubbleViewControllerBroadcastReceiver connects with bubbleViewController to receive broadcast messages.  Simple way to decouple notifications from viewcontroller.
     * @param bubbleViewController BubbleViewController responsible for managing interactive GUI.
     * @param context Context used to register the receiver.
     */
    public BubbleViewControllerBroadcastReceiver ( BubbleViewController bubbleViewController, Context context )
    {
        viewController = bubbleViewController;
        this.context = context;
        // The same receiver is registered under three filters. onReceive tells them apart by
        // action, and one unregister call in shutdown removes all three.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerreleased"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
    }

    /**
     * Monitors broadcast messages to ensure messages relating to offers (release, close, activate) are forwarded accordingly.
     * @param context Context to describe the current environment.
     * @param intent Contains internal information passed by other listeners.
     */
    @Override
    public void onReceive(Context context, Intent intent )
    {
        String action = intent.getAction();

        if ( action.equals ( "offerreleased" ) )
        {
            this.viewController.offerReleased(intent);
        }
        else if ( action.equals ( "activateoffer" ))
        {
            // Activating and closing an offer both count as removing it from the controller's
            // active offer count.
            this.viewController.offerRemoved(intent);
        }
        else if ( action.equals ( "closeoffer" ) )
        {
            this.viewController.offerRemoved(intent);
        }
    }

    /**
     * Unregisters the receiver and releases the view controller.
     */
    public void shutdown ( )
    {
        // Unregistering before the reference is cleared means no further broadcast reaches
        // onReceive through this dispatcher.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);

        this.viewController = null;
    }
}
