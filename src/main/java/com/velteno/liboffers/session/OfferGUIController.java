/*
 * Owns at most one offer overlay and stands between it and the owning session. Activation creates,
 * initialises and starts the overlay over an activity; lifecycle, configuration and pacing calls
 * are passed on only while it exists. The overlay is given this controller as its session, so its
 * offer queries and its activation and release events reach the owner through a weak reference.
 * The frame interval is kept here even without an overlay, and the stored value is used when
 * drawing starts.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.OfferGuiImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Controls the offer GUI and forwards its session requests to the owning session
 *
 */
public class OfferGUIController implements OfferGuiDeactivateListener, OfferGuiSession {

    /**
     * Non-null exactly while the UI counts as active. It is set by a successful activation and
     * cleared when creation fails or deactivation completes.
     */
    private OfferGui gui;
    /**
     * Held weakly, so the owner can be collected. After that, every relayed query returns false,
     * null or 0, and relayed events do nothing.
     */
    private WeakReference<OfferGuiSession> session;
    private OfferConfig offerConfig;
    private WeakReference<OfferGUIControllerDelegate> delegate;

    /**
     * Defaults to LOW and TIMER. Both keep the last value set even when no overlay exists.
     */
    private OffersFrameInterval frameInterval;
    private OffersUpdateMethod updateMethod;

    public OfferGUIController(OfferGuiSession owner) {
        session = new WeakReference<OfferGuiSession>(owner);
        frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
        updateMethod = OffersUpdateMethod.TIMER;
    }

    // Offer GUI Controller API
    public void activateUIOverActivity(final Activity activity,
                                       final OfferConfig offerConfig,
                                       String userId,
                                       final OffersCorner location,
                                       OfferGUIControllerDelegate delegate,
                                       final OfferGuiTelemetryHandler telemetryHandler
    ) {
        // The delegate and config are replaced before the gui check, so calling again while active
        // updates them without rebuilding the overlay.
        this.delegate = new WeakReference<OfferGUIControllerDelegate>(delegate);
        this.offerConfig = offerConfig;
        if ( gui == null )
        {
            // If creation, initialise or drawing fails, gui, delegate and config are reset, so
            // isUIActive stays false and a later call can try again.
            try {
                this.gui = new OfferGuiImpl(activity.getApplicationContext());
                gui.initialise(offerConfig, userId, this, telemetryHandler);
                gui.startDrawingOverActivity(activity, location, frameInterval);
            } catch (Throwable t) {
                OffersLog.e(OfferGUIController.class.getSimpleName(), "Failed to create Offers GUI" );
                t.printStackTrace();
                gui = null;
                this.delegate = null;
                this.offerConfig = null;
            }
        }
    }

    public boolean isUIActive() {
        return (gui != null);
    }
    public void offerDataUpdatedWithConfig(OfferConfig config)
    {
        if ( gui != null )
        {
            // Notify the GUI
            this.gui.offerDataUpdatedWithConfig(config);
        }
    }

    public OffersFrameInterval frameInterval() {
        return this.frameInterval;
    }

    public void setFrameInterval(OffersFrameInterval interval )
    {
        if ( gui != null )
        {
            gui.setFrameInterval(interval);
        }
        // Stored after forwarding, so the next overlay created by activateUIOverActivity starts
        // with this interval.
        this.frameInterval = interval;
    }

    public OffersUpdateMethod updateMethod() {
        return this.updateMethod;
    }

    public void setUpdateMethod( OffersUpdateMethod method ) {
        if (gui != null) {
            gui.setUpdateMethod(method);
        }
        this.updateMethod = method;
    }


    public void deactivateUI(boolean okayToRemoveView) {


        // When this is false, an active GUI is required. The GUI runs its own deactivation with
        // this controller as listener, and gui stays set until deactivateUIComplete clears it.
        if ( okayToRemoveView )
        {
            deactivateUIComplete();
        } else {
            gui.deactivateUiWithListener(this);
        }
    }

    public void deactivateUIComplete()
    {
        OffersLog.d("OfferGUIController", "GUI deactivation transition complete" );
        // Clearing gui makes isUIActive return false and turns the forwarding and lifecycle
        // methods into no-ops.
        gui = null;
    }

    // OfferGuiSession API
    public boolean offerDataAvailable()
    {
        // Each OfferGuiSession method relays to the owner while it is still reachable and
        // otherwise returns a neutral result.
        return session.get() != null ? session.get().offerDataAvailable() : false;
    }
    public boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> displayedOffers)
    {
        return ( session.get() != null ? session.get().areOffersWithCountReadyInOrder(count,displayedOffers) : false );

    }

    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers)
    {
        return ( session.get() != null ? session.get().nextOfferDataFromListUsingFilter(displayedOffers) : null );
    }

    public OfferConfig getOfferConfig()
    {
        return(session.get() != null ? session.get().getOfferConfig() : null );
    }

    public int  remainingNewOffersToDisplay() {
        return ( session.get() != null ? session.get().remainingNewOffersToDisplay() : 0 );
    }

    public boolean hasOfferBeenDisplayed( String offerId )
    {
        return ( session.get() != null ? session.get().hasOfferBeenDisplayed(offerId) : false );
    }
    public void activateOfferWithIndex(Offer offer, Integer offerIndex) {
        if ( session.get() != null )
            session.get().activateOfferWithIndex(offer, offerIndex);
    }
    public void offerWasReleasedWithIndex(Offer offer, Integer offerIndex) {
        if ( session.get() != null )
            session.get().offerWasReleasedWithIndex(offer,offerIndex);
    }

    public void onPause()
    {
        if ( gui != null )
            gui.onPause();
    }
    public void onResume()
    {
        if ( gui != null )
            gui.onResume();
    }

    public void onConfigurationChanged (Activity activity, Configuration newConfig)
    {
        OffersLog.d("Offers","onConfigurationChanged");
        if ( gui != null ) {
            gui.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onSaveInstanceState(Activity activity,Bundle outState)
    {
        OffersLog.d("Offers","onSaveInstanceState");
        if ( gui != null )
        {
            // The flag is written only when an overlay exists, before the GUI adds its own state
            // to the same bundle.
            outState.putBoolean("offerUIWasActive",true);
            gui.onSaveInstanceState(activity,outState) ;
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {
        OffersLog.d("Offers","onRestoreInstanceState");
        // Restore is forwarded only to an existing GUI; this method never creates one.
        if ( gui != null )
            gui.onRestoreInstanceState(activity, savedInstanceState);
    }
}
