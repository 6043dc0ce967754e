package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.TrackerFactory;

/**
 * Acts as a wrapper around the Google and Conversion analytics posting, and OfferGuiTelemetryHandler class.
 * Determines which analytics poster to activate based on the offer telemetry configuration, and swaps
 * these out on the fly whenever the configuration changes.
 */
public class AnalyticsPostController implements OfferConfigUpdateObserver {
	AnalyticsPosterProxy posterProxy;
	AnalyticsPoster googlePoster;
	AnalyticsPoster conversionPoster;
	List<AnalyticsPoster> posters;
	ConversionController conversionController;
	OfferConfig offerConfig;
	UuidUtils uuidUtils;
	Context context;

	/**
	 * Separate call to init the posters because the generated subclass
	 * injects the real objects before calling it.
	 */
	void initPosters() {
		// Capacity 2 matches the two posters added below. The list order is the order in which the
		// proxy forwards events, so the google poster receives each event first.
		this.posters = new ArrayList<AnalyticsPoster>(2);
		//add the google poster in as the first poster
		this.posters.add(this.googlePoster);
		this.posters.add(this.conversionPoster);
		// The proxy starts with an empty, non-null list. Events logged before the first
		// offerConfigUpdated reach no poster and are not kept.
		this.posterProxy.setPosterImpls(new ArrayList<AnalyticsPoster>(0));		
	}
	
	/**
	 * Get the analytics poster proxy that this class sets up.
	 * 
	 * @return The top level analytics poster.
	 */
	public AnalyticsPoster getAnalyticsPoster(){
		return this.posterProxy;
	}
	
	/**
	 * Get the concrete class that implements the offer GUI telemetry handling
	 * 
	 * @return The offer GUI telemetry handler
	 */
	public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler(){
		// Both getters return the same proxy instance, so GUI telemetry and direct analytics calls
		// share one poster list.
		return this.posterProxy;
	}

	/* End public interface */

	/**
	 * When the offer config is updated, check the relevant for any telemetry configuration changes.
	 * Then, check that each of our posters should be active, and add them to the list to be made active if appropriate.
	 * If the configuration has actually changed, ensure that the offer config is updated and set the posters.
	 * 
	 * @param offerConfig
	 *            The new config for offer telemetry
	 */
	@Override
	public void offerConfigUpdated(OfferConfig offerConfig) {
		
		//Compare the telemetry array in both configs.  If they are the same then there is nothing to
		// update the the list of posters being used by the posterProxy.  We will still update the copy of the
		// offer config though.
		if(this.offerConfig != null && this.offerConfig.getTelemetryStreams().equals(offerConfig.getTelemetryStreams())){
			this.offerConfig = offerConfig;
			return;
		} else{
			//Telemetry information has really changed, time to update the offer config and check what posters should be active
			this.offerConfig = offerConfig;
			// viablePosters keeps the order of this.posters.
			final List<AnalyticsPoster> viablePosters = new ArrayList<AnalyticsPoster>(this.posters.size());
			OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + offerConfig.getTelemetryStreams() + "]");
			for (AnalyticsPoster poster : this.posters) {
				if(poster.isActivatedByOfferConfig(offerConfig)){
					viablePosters.add(poster);
					// init runs again each time the telemetry streams change, so an active poster
					// is re-initialised on every such change.
					if (poster instanceof ConversionAnalyticsPoster){
						((ConversionAnalyticsPoster) poster).init(this.conversionController, this.posterProxy);
					} else if(poster instanceof GoogleAnalyticsPoster){
						// A new TrackerFactory is created on each re-initialisation.
						TrackerFactory tFactory = TrackerFactory.create(this.context);
						((GoogleAnalyticsPoster) poster).init(this.offerConfig, this.context, tFactory);
					}
				}
			}
			// Replaces the proxy's list outright. Posters no longer activated by the config stop
			// receiving events from here on.
			this.posterProxy.setPosterImpls(viablePosters);
			
			//Make sure that advertising id availability has been logged now that posters exist that can post it
			this.posterProxy.logAdvertisingIdAvailabilityEvent();
		}
	}

}
