/*
 * Coordinates an offer session, and init must run before the other methods because it creates the
 * offer lists, the GUI controller and the background receiver. init then starts the download with
 * this object as listener, so download callbacks add offers in arrival order and push each new
 * config into analytics and the GUI controller. The GUI controller calls back here to ask which
 * offers are ready and not yet displayed, to record released offers and to activate an offer,
 * optionally behind a confirmation dialog. closeSession hides the UI, empties and nulls the lists
 * and unregisters the background receiver.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.StoreType;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadController.OfferDownloadControllerListener;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.utils.AnnotationUtils;
import com.velteno.liboffers.utils.AnnotationsClosedown;
import com.velteno.liboffers.utils.OffersLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class OfferPrivateSession implements OfferDownloadControllerListener, OfferGuiSession, OfferGUIControllerDelegate, AnnotationsClosedown{
	   
	/**
	 * Set by OfferPrivateSession_ when its singleton is built, before init can run.
	 */
	OfferActivationHandler activationHandler;
	
	OfferDownloadController downloadController;
	
	Cache cache;
	
	AnalyticsPostController analyticsPostController;
	
	private OfferGUIController guiController;
	private OfferSessionListener sessionListener;
	
	/**
	 * Offers in download order, which the ready-in-order check depends on; null after
	 * closeSession.
	 */
	private List<Offer> offers;
	/**
	 * Ids of offers already shown, in release order; duplicates are kept because this is a plain
	 * List.
	 */
	private List<String> displayedOfferIds;
	
	private String appId;
	private OfferBackgroundReceiver backgroundReceiver = null;	
	
	private Activity activity = null;
	/**
	 * A non-null timer counts as active UI in isUIActive and makes activateUIOverActivity return
	 * early.
	 */
	private Timer activationTimer = null;
	
	private Context context;
	
	public OfferPrivateSession(Context context) {
		super();
		this.context = context;
		
	}
	
	/**
	 * Falls back to handleUIUnavailable when canUseUI reports false, otherwise shows the UI over
	 * the activity in params.
	 */
	private void showUI(HashMap<String, Object> params){
		if(canUseUI() == false){
			handleUIUnavailable(params);
			return;
		}
		
		this.showUIOverActivity(params);
	}
	private boolean canUseUI(){
			return true;
	}
	
	private void onUIDeactivated(){
		return;
	}
	
	private void handleUIUnavailable(HashMap<String, Object> params){
	}
	
	/**
	 * Reads the three keys put by activateUIOverActivity; the frame interval is set before
	 * activation so the controller starts with it.
	 */
	private void showUIOverActivity(HashMap<String, Object> params){
		Activity activity = (Activity)params.get("activity");
		OffersCorner corner = (OffersCorner)params.get("corner");
		OffersFrameInterval interval = (OffersFrameInterval)params.get("frameinterval"); 
		
		OfferConfig currentConfig = downloadController.getCurrentOfferConfig();
		OfferGuiTelemetryHandler handler = analyticsPostController.getOfferGuiTelemetryHandler();
		guiController.setFrameInterval(interval);
		
		guiController.activateUIOverActivity(activity, currentConfig, appId, corner, this, handler);
	}

	@Override
	public void OfferDataUpdatedWithConfig(OfferConfig updatedConfig) {
	// Callback receiver for download controller
	 	try {
			// Analytics gets the config and a session start event only for a non-null config, and
			// the activation handler is then given the same poster.
			if(updatedConfig != null && analyticsPostController != null){
				analyticsPostController.offerConfigUpdated(updatedConfig);
	
				analyticsPostController.getAnalyticsPoster().logSessionStartEvent();
				activationHandler.setAnalyticsPoster(analyticsPostController.getAnalyticsPoster());
			}
			
			// The GUI controller gets the config even when it is null.
			guiController.offerDataUpdatedWithConfig(updatedConfig);
 	}
	 	catch ( Throwable t ) {
	 		OffersLog.w("Offers", "Exception occurred in OfferDataUpdatedWithConfig: " + t);
			t.printStackTrace();
		}
	}

	
	@Override
	public void OfferDownloadControllerFailed(String reason) {
	}

	@Override
	public void OfferDownloaded(Offer downloadedOffer) {
		// Call back from download controller
		if(offers != null){
			// Once closeSession has nulled the list, late downloads are dropped.
			offers.add(downloadedOffer);
		}
	}
	@Override
	public void activateOfferWithIndex(Offer offer, Integer idx) {
		// Null or negative indexes are rejected before anything is logged or activated; the index
		// reaches the handler under the "index" key.
		if ( idx == null || idx < 0 ) {
			throw new IllegalArgumentException( "Invalid index specified for offer" );
		}
		HashMap<String,Object> params = new HashMap<String,Object>(1);
		params.put("index", idx);
		
		OffersLog.d("Offers", "Offer activated with [type " + offer.getType() + "][idx " + idx + "]");
		
		// Any type other than NOT_REQUIRED goes through the dialog path, which accepts only
		// OPEN_URL and throws for the rest.
		OfferActivationHandler.DialogType dialogType = activationHandler.isDialogRequiredForOffer(offer);
		if ( dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_NOT_REQUIRED ) {
			this.displayActivationDialog(dialogType, offer, params);
		} else {
			activationHandler.activateOffer(offer, params);
		}
		return;
	}
	
	public void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval interval) {
		if ( activity == null ) {
			throw new IllegalArgumentException("Invalid activity specified" );
		}
		// The activity is saved before the early returns, so a later activation dialog has a
		// parent even when the UI is already up.
		this.activity = activity;
		if ( this.isUIActive() ) {
			OffersLog.d("Offers", "UI already active");
			return;
		} else if ( activationTimer != null ) {
			OffersLog.d("Offers", "UI activation timer already active" );
			return;
		}
		HashMap<String,Object> params = new HashMap<String,Object>(2);
		params.put("activity", activity);
		params.put("corner", corner);
		params.put("frameinterval", interval);
		
		this.showUI(params);
		return;
	}
	
	
	/**
	 * Null or empty ids throw; valid ones are appended even if already present.
	 */
	public void addOfferToDisplayedList(String offerId) {
		if ( offerId == null || offerId.isEmpty() ) {
			throw new IllegalArgumentException( "Invalid offer Id specified when adding offer to the displayed list" );
		}
		displayedOfferIds.add(offerId);
	}
	
	@Override
	public void annotationsClosedown() {
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(this, OfferPrivateSession_.class);
	}

	/**
	 * Walks offers in order, skipping displayed ones until the first ready undisplayed offer, then
	 * counts a run of ready undisplayed offers. For example, with offers A displayed, B ready and
	 * C ready and a count of 2, A is skipped, B makes index 1 and C makes index 2, which equals
	 * the count, so the result is true; if C were not ready the result would be false.
	 */
	@Override
	public boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> displayedOffers) {
		boolean bRet = false;
		
		// A count of 0 returns false at once, without checking displayedOffers.
		if ( count != 0 ) {
			if ( displayedOffers != null ) {
				Integer index = 0;
				
				for ( Offer offer : offers ) {
					boolean bDisplayed = false;
					for ( String displayedOffer : displayedOffers ) {
						if ( displayedOffer.compareTo(offer.getId().toString()) == 0 ) {
							bDisplayed = true;
							break;
						}
					}
					
					if ( !bDisplayed ) {
						if ( offer.readyToDisplay() == true ){
							
							index = index + 1;
							// Reaching the list's final element while ready also gives true, e.g.
							// a count of 3 with only two ready offers.
							Offer lastOffer = offers.get(offers.size()-1);
							if ( index.equals(count) || lastOffer == offer )
							{
								// Enough ready offers, or the last offer in the list
								bRet = true;
								break;
							}
						} else {
							// An offer that is not ready ends the sequence
							break;
						}
					} else {
						// A displayed offer inside a counted run ends the run with false.
						if ( index != 0 ) {
							break;
						}
					}
				}
			} else {
				throw new IllegalArgumentException( "Null displayedOffers" );
			}
		}
		
		return bRet;  
	}

	/**
	 * deactivateUI runs first because it still needs guiController; the lists must exist, so init
	 * has to have run.
	 */
	public void closeSession() {
		this.deactivateUI();
		
		offers.clear();
		offers = null;
		
		displayedOfferIds.clear();
		displayedOfferIds = null;
		
		appId = null;
		sessionListener = null;
		
		guiController = null;
		
		backgroundReceiver.unregister();
		backgroundReceiver = null;
	}

	/**
	 * The saved activity is cleared even when the UI is already inactive.
	 */
	public void deactivateUI() {
		activity = null;
		this.onUIDeactivated();
		if ( !this.isUIActive() ) {
			OffersLog.d("Offers", "UI already inactive");
			return;
		}
		guiController.deactivateUI(false);
	}
	
	
	void displayActivationDialog(OfferActivationHandler.DialogType type, Offer offer, HashMap<String, Object> params) {
		
		// Uses the activity saved by activateUIOverActivity, not one passed by the caller.
		this.doDisplayActivationDialog(activity,type,offer,params);
	}
	
    void doDisplayActivationDialog(final Activity activity, OfferActivationHandler.DialogType type, final Offer offer, final HashMap<String, Object> params)
    {
    	// The saved activity must be set, but the dialog is built on the activity argument; any
    	// unmet precondition throws.
    	if(offer == null) throw new IllegalArgumentException("No offer to display after dialog");
        if(this.activity == null) throw new IllegalStateException("No activity saved for dialog");
        
    	if(type != OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) throw new IllegalArgumentException("Only URL dialog type supported");
    	
    	// The OK handler activates the offer and params its own dialog was built for.
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    	if(type == OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL)
    	{
	    	dialogBuilder.setCancelable(true) 
			    	 .setTitle("Open Web Page")
			    	 .setMessage("You are about to leave the game to view an offer in the web browser. Would you like to proceed?")
			    	 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                activationHandler.activateOffer(offer, params);
			           }
			       })
			    	   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						   
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
				           }
						})
			    	   .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
    	}
    	
        AlertDialog dialog = dialogBuilder.create();
        OffersLog.d("Offers", "Showing activation dialog");
        dialog.show();
    }

	@Override
	public OfferConfig getOfferConfig() {
		if(downloadController != null)
			return downloadController.getCurrentOfferConfig();
		else
			return null;
	}

	@Override
	public void guiControllerWillResignScreen() {
		// sessionListener is null after closeSession, so this callback needs a live session.
		sessionListener.restartDrawing();
		
	}

	@Override
	public void guiControllerWillTakeOverScreen() {
		sessionListener.pauseDrawing();
		
	}

	@Override
	public boolean hasOfferBeenDisplayed(String offerId) {
		if (offerId == null || offerId.isEmpty() ) {
			throw new IllegalArgumentException("Invalid offerId supplied");
		}
		// Exact string match against the recorded ids.
		return displayedOfferIds.contains(offerId);
	}

	/**
	 * Lists, GUI controller and receiver are set up before the download starts, so download
	 * callbacks find them ready. The same object is passed as both sessions to the receiver.
	 */
	public void init(OfferSessionListener listener, String appId, StoreType type) {
		offers=new ArrayList<Offer>(10);
		displayedOfferIds = new ArrayList<String>(10);
		
		this.appId=appId;
		sessionListener=listener;
		guiController=new OfferGUIController(this);
		
		backgroundReceiver = new OfferBackgroundReceiver(this, this, context);
		
		// Clear cached items that have already expired.
		cache.clearCacheOfAllItemsExpiringBefore( new Date() );

		// getting host out of an encoded URL
		String serverUrl = null;
		
		try {
			// Decoded as UTF-8; if decoding throws or yields an empty string, the literal fallback
			// below is used.
			serverUrl = URLDecoder.decode("http%3A%2F%2Fcontent-server.example", "UTF-8");
		} catch (Exception e) {
        	e.printStackTrace();
		}
		
		if((serverUrl == null) || (serverUrl.length()==0)){
			serverUrl = "http://content-server.example";
		}

		downloadController.startDownload(serverUrl, type, this);
		
		OffersLog.publicAPI("Offers", "*** [Offers] v" + Config.SDK_VERSION + " build " + Config.SDK_BUILD_NUMBER + " (release) ***" );
	}

	public boolean isUIActive(){
		// A pending activation timer counts as active even before the GUI controller is.
		if ( activationTimer != null ) {
			return true;
		}
		return guiController.isUIActive();
	}

	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers) {
		if ( displayedOffers != null ) {
			if ( offers.size() > 0 ) {
				for ( Offer offer : offers ) {
					boolean bDisplayed = false;
					for ( String displayedOffer : displayedOffers ) {
						if ( displayedOffer.compareTo(offer.getId().toString()) == 0 ) {
							bDisplayed = true;
							break;
						}
					}
					if ( !bDisplayed && offer.readyToDisplay() ) {
						return offer;
					}
				}
			}
		} else {
			throw new IllegalArgumentException( "Null displayedOffers" );
		}
		return null;
	}

	// Called when the background layer broadcast reports whether offers are active
	public void offerBackgroundChanged(Intent intent) {
		// A missing "active" extra reads as false and reports offersClosed.
		Boolean status = intent.getBooleanExtra("active", false);
		
		if(status) {
			sessionListener.offersReleased();
		}else {
			sessionListener.offersClosed();
		}
	}

	@Override
	public boolean offerDataAvailable() {
		// Counts every downloaded offer, whether or not it is ready or displayed.
		return (offers.size() > 0);
	}

	@Override
	public void offerWasReleasedWithIndex(Offer offer, Integer index) {
		// Recording the id makes hasOfferBeenDisplayed and remainingNewOffersToDisplay see this
		// offer as shown.
		this.addOfferToDisplayedList(offer.getId().toString());
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		OffersLog.d("Offers", "onConfigurationChanged");
		this.guiController.onConfigurationChanged(activity, newConfig);
	}

	public void onPause() {
		this.guiController.onPause();
	}

	public void onRestoreInstanceState(Activity activity, Bundle state)
	{
		OffersLog.d("Offers", "onRestoreInstanceState");
		// The GUI controller restores only when this key is present in the bundle.
		if ( state.containsKey("offerUIWasActive") ) {
			OffersLog.d("Offers", "UI was active.  Restoring....");
			guiController.onRestoreInstanceState( activity, state );
		}
	}


	public void onResume() {
		this.guiController.onResume();
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		OffersLog.d("Offers", "onSaveInstanceState");
		guiController.onSaveInstanceState(activity, outState);
	}

	@Override
	public int remainingNewOffersToDisplay() {
		int iRet = 0;

		if ( this.offers != null ) {
			if ( offers.size() > 0 ) {
				for ( Offer offer : offers ) {
					boolean bDisplayed = false;
					for ( String displayedOffer : this.displayedOfferIds ) {
						if ( displayedOffer.equals(offer.getId().toString()) ) {
							bDisplayed = true;
							break;
						}
					}
					if ( !bDisplayed ){
						iRet = iRet + 1;
					}
				}
			}
		}
		return iRet;
	}
}
