package com.velteno.liboffers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Public handle on an offers session, obtained from OfferSessionFactory. The lifecycle methods are
 * meant to be forwarded from the host activity's callbacks of the same name.
 */
public interface OfferSession {
    
    /** Frame interval setting for the offers UI; getValue() is 1-based. */
    static enum OffersFrameInterval {
        OFFERS_FRAME_INTERVAL_VERY_LOW,
        OFFERS_FRAME_INTERVAL_LOW,
        OFFERS_FRAME_INTERVAL_MEDIUM,
        OFFERS_FRAME_INTERVAL_HIGH,
        OFFERS_FRAME_INTERVAL_VERY_HIGH;

        /**
         * The value is derived from declaration order: VERY_LOW gives 1, MEDIUM 3 and VERY_HIGH 5.
         * Reordering or inserting constants changes every value passed on.
         */
        public int getValue() {
            return ordinal()+1;
        }
    };
    
    /** Type of store configured for the session */
    static enum StoreType {
        STORE_TYPE_GOOGLE_PLAY,
        STORE_TYPE_AMAZON,
        STORE_TYPE_SAMSUNG
    };
    
    /** UI location on the screen */
    static enum OffersCorner {
        OFFERS_CORNER_BOTTOM_RIGHT,
        OFFERS_CORNER_BOTTOM_LEFT,
        OFFERS_CORNER_TOP_LEFT,
        OFFERS_CORNER_TOP_RIGHT
    };

    /** How the offers UI is updated */
    static enum OffersUpdateMethod {
        LINKED_TO_DRAW,
        TIMER
    };

    /**
     * Closes the session down and releases any SDK resources.
     */
    void closeSession();
    
    /**
     * This method will add the Live Offers UI over the given activity.
     * 
     * @param activity The activity to draw over.
     * @param corner The corner of the screen to draw the UI at.
     * @param interval The frame interval for the UI.
     */
    void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval interval);
    
    /**
     * Removes the Live Offers UI if it is active.
     */
    void deactivateUI();
    
    /**
     * onConfigurationChanged() should be called when the activity's configuration changes.
     * @param activity
     * @param configuration
     */
    void onConfigurationChanged(Activity activity, Configuration configuration);
    
    /** onPause() should be called when the activity that the Offers UI is added to goes into the background. */
    void onPause();
    
    /** onResume() should be called when the activity that the Offers UI is added to enters the foreground. */
    void onResume();
    
    /** onRestoreInstanceState() should be called when the activity restores its saved state. */
    void onRestoreInstanceState (Activity activity, Bundle bundle);
    
    /** onSaveInstanceState() should be called when the activity saves its state. */
    void onSaveInstanceState(Activity activity, Bundle bundle);
}
