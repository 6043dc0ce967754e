/*
 * Posts conversion tracking to a ConversionController for two events only: session start, until
 * one start post succeeds, and appstore open, both keyed by the device's advertising identifier.
 * init must run before either, since it supplies the controller, the poster that receives a
 * conversion result, and the app name and version read from the context; the subclass sets context
 * and uuidUtils before that. The sent-once state is a boolean in a private SharedPreferences file
 * written by setPrefsOnUiThread. Every other event handler returns without doing anything.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;

public class ConversionAnalyticsPoster implements AnalyticsPoster
{
	Context context;
	ConversionController conversionController;
	UuidUtils uuidUtils;
	String appName;
	String appVersion;
	/**
	 * Receives conversion results; the controller passes its proxy here, so a result reaches all
	 * active posters.
	 */
	AnalyticsPoster analyticsPoster;

	public void init(ConversionController conversionController, AnalyticsPoster analyticsPoster){
		if(conversionController == null){
			throw new IllegalArgumentException("Conversion controller not supplied");
		}
		
		if (analyticsPoster == null) {
			throw new IllegalArgumentException("No analytics poster supplied");
		}
		// A null app name falls back to Unknown, so the start and store posts never send a null
		// name; appVersion gets the same fallback.
		this.appName = DeviceUtils.getApplicationName(this.context);
		if (this.appName == null) {
			this.appName = "Unknown";
		}
		this.appVersion = DeviceUtils.getApplicationVersion(this.context);
		if (this.appVersion == null) {
			this.appVersion = "Unknown";
		}
		this.analyticsPoster = analyticsPoster;
		this.conversionController = conversionController;
	}
	
	/* Begin AnalyticsPoster methods */
	
	@Override
	public boolean isActivatedByOfferConfig(OfferConfig config) {
		// The controller calls this on each telemetry change and calls init only when it returns
		// true.
		return config.telemetryStreamsConversionEnabled();
	}

	@Override
	public void logSessionStartEvent() {

		final String advertisingId = uuidUtils.advertisingIdentifier();
		// Returning here leaves the start flag unset, so a later session start tries again once an
		// advertising id is available.
		if(advertisingId == null){
			OffersLog.w("Offers", "Advertising id unavailable for conversion");
			return;
		}
		
		// This is the same file and key that setPrefsOnUiThread writes.
		boolean startSent = this.context.getSharedPreferences("ConversionAnalyticsPoster", Context.MODE_PRIVATE).getBoolean("start", false);
		
		// The start event is only posted once per install
		if(!startSent){
			OffersLog.d("Offers", "Conversion - posting session start event [app " + this.appName + "]");
			CallbackContainer<ConversionResponse> callbackContainer = new CallbackContainer<ConversionResponse>();
			// The container is read as soon as this call returns, so this code relies on
			// postStartEvent having filled it by then.
			this.conversionController.postStartEvent(callbackContainer, advertisingId, this.appName);
			if(!callbackContainer.getSuccess()){
				OffersLog.e("Offers", "Conversion - failed to post session start [err " + callbackContainer.getReason() + "]");
			} else{
				OffersLog.d("Offers", "Conversion - successfully sent the session start event [isConv " + (callbackContainer.getResult() != null) + "]");
				// The flag is set only on success; a failed post leaves it false, and the next
				// session start posts again.
				this.setPrefsOnUiThread("start", true);
				if(callbackContainer.getResult() != null){
					// A non-null result is logged as a conversion; its source id goes out through
					// the supplied poster, which the controller sets to the proxy.
					this.analyticsPoster.logPurchaseConversionEventWithSourceId(callbackContainer.getResult().getSourceId());
				}
			}
		}
	}

	/* Offer GUI events */
	@Override
	public void logDiplayEventForGUI() {
		// Only session start and appstore open do work; this and the other empty handlers let the
		// proxy forward every event type without knowing which poster acts on it.
		return;
	}

	@Override
	public void logCloseEventForGUI() {
		return;
	}
	/* End Offer GUI events */

	/* Offer events */
	@Override
	public void logDisplayEventForOffer(Offer offer, int offerIndex) {
		return;
	}

	@Override
	public void logReleaseEventForOffer(Offer offer, int offerIndex) {
		return;
	}

	@Override
	public void logActivateEventForOffer(Offer offer, int offerIndex) {
		return;
		
	}

	@Override
	public void logCloseEventForOffer(Offer offer, int offerIndex) {
		return;
	}

	@Override
	public void logAppstoreOpenEventForOffer(Offer offer, int offerIndex) {
		
		String advertisingIdentifier = this.uuidUtils.advertisingIdentifier();
		if(advertisingIdentifier == null){
			OffersLog.w("Offers", "Advertising id unavailable for conversion");
			return;
		} 
		
		OffersLog.d("Offers", "Conversion - posting appstore open event [offer " + offer.getName() +
							  "][target " + offer.getTargetBundleId() + "][id " + advertisingIdentifier + "][appName " + this.appName + "]");
		if ((offer.getTargetBundleId() == null) || (offer.getTargetBundleId().isEmpty())) {
			OffersLog.e("Offers", "Conversion - unable to get target bundle info from offer, dropping out [offer " + offer + "]");
			return;
		}
		CallbackContainer<String> result = new CallbackContainer<String>();
		this.conversionController.postStoreEvent(result, advertisingIdentifier, this.appName, offer.getTargetBundleId());
		if(result.getSuccess()){
			OffersLog.d("Offers", "Conversion - successfully posted the appstore event");
		} else{
			OffersLog.e("Offers", "Conversion - failed to post appstore event [err " + result.getReason() + "]");
		}
	}

	/* Offer embed events */
	@Override
	public void logEmbedOpenForUrl(String targetUrl) {
		return;
	}
	
	@Override
	public void logEmbedActivateForUrl(String targetUrl){
		return;
	}

	@Override
	public void logEmbedCloseForUrl(String targetUrl) {
		return;
	}
	
	@Override
	public void logEmbedActivateForFacebook() {
		return;
	}

	@Override
	public void logEmbedActivateForTwitter() {
		return;
	}
	
	@Override
	public void logEmbedActivateForGameId(String gameId) {
		return;
	}

	/* Interstitial events */
	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {
		return;
	}

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {
		return;
	}

	@Override
	public void logInterstitialCloseEventForOffer(Offer offer) {
		return;
	}
	
	@Override
	public void logPurchaseConversionEventWithSourceId(String sourceId){
		return;
	}
	
	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int offerIndex) {
		return;
	}
	
	@Override
	public void logAdvertisingIdAvailabilityEvent(){
		return;
	}
	
	@Override
	public void flushEvents(){
		// Posts happen inside their handlers and nothing is queued here, so there is nothing to
		// flush.
		return;
	}

	/* End AnalyticsPoster methods */
	
	public void setPrefsOnUiThread(String key, boolean value){
		// Shared prefs file name
		SharedPreferences prefs = this.context.getSharedPreferences("ConversionAnalyticsPoster", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread; in the subclass the session start
		// runs on a BackgroundExecutor task, so the write happens there.
		editor.commit();
		OffersLog.d("Offers", "Conversion - Saved prefs [" + key + " / " + value + "]");
	}

}
