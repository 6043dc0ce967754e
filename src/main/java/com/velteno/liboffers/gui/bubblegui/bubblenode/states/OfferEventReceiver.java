package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Sets up a broadcast receive for listening to events
 * related to offers local to the application.
 */
class OfferEventReceiver extends BroadcastReceiver
{
    /**
     * Sends the dismissoffers and offer activation transaction broadcasts to the floating state.
     * Listening starts in the constructor and lasts until unregister, which the floating state
     * calls in exit.
     */
    private BubbleNodeStateFloating floating;

    /**
     * The context used to register the broadcast receiver in order to unregister it
     * once the offers are dismissed.
     */
    private Context context;
    
    /**
     * Constructor.
     *
     * @param state The state that should be listening to events.
     * @param context The context used to register the broadcast receiver and
     * used to unregister it when we no longer need to receive events.
     */
    public OfferEventReceiver(BubbleNodeStateFloating state, Context context)
    {
        super();
        
        floating = state;
        this.context = context;

        // The same receiver is registered once for each of the three actions.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("dismissoffers"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerActivationTransactionBegin"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerActivationTransactionEnd"));    
    }
    
    /**
     * Stops receiving events.
     */
    public void unregister()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Only these three actions reach the state. Any other action is ignored.
        if(action.equals("dismissoffers"))
        {
            floating.dismissOffer(intent);
        }
        else if(action.equals("offerActivationTransactionBegin"))
        {
            floating.offerActivationTransactionBegin(intent);
        }
        else if(action.equals("offerActivationTransactionEnd"))
        {
            floating.offerActivationTransactionEnd(intent);
        }
    }
}
