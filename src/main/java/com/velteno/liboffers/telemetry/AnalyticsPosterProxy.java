/*
 * Fans each telemetry event out to a list of concrete posters that AnalyticsPostController sets
 * through setPosterImpls, and also serves as the OfferGuiTelemetryHandler for the offer GUI. Every
 * log method writes a debug line and then calls the same method on each poster in list order, so a
 * poster that throws keeps the posters after it from seeing that event. With a null list the log
 * methods return after their debug line. Only logSessionStartEvent remembers such a call, through
 * sessionStartPending, and replays it when the next non-null list is set.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsPosterProxy implements OfferGuiTelemetryHandler, AnalyticsPoster {
	/**
	 * List order is delivery order; the controller keeps the Google poster ahead of the conversion
	 * poster when it filters them.
	 */
	List<AnalyticsPoster> posterImpls;
	boolean sessionStartPending;

	{
		this.sessionStartPending = false;
		// The list starts empty rather than null, so events logged before the controller calls
		// setPosterImpls are dropped, a session start included, which is not marked pending.
		this.posterImpls = new ArrayList<AnalyticsPoster>(3);
	}

	public void setPosterImpls(List<AnalyticsPoster> posters){
		// Stores the caller's list itself, not a copy, so later changes to that list show up here.
		// A null list turns every log method into a no-op. A session start logged while the list
		// was null is posted to the first list set after it.
		this.posterImpls = posters;
		if (this.sessionStartPending && posters != null) {
			this.sessionStartPending = false;
			this.logSessionStartEvent();
		}
	}

	@Override
	public void offerWasDisplayedWithIndex(Offer offer, Integer chosenIndex) {
		// The GUI callbacks take an Integer index and unbox it when passing it on, so a null index
		// throws NullPointerException before anything is logged.
		this.logDisplayEventForOffer(offer, chosenIndex);

	}

	@Override
	public void offerWasClosedWithIndex(Offer offer, Integer chosenIndex) {
		this.logCloseEventForOffer(offer, chosenIndex);
	}

	@Override
	public void offerWasReleasedWithIndex(Offer offer, Integer chosenIndex) {
		this.logReleaseEventForOffer(offer, chosenIndex);
	}

	@Override
	public void offerWasActivatedWithIndex(Offer offer, Integer chosenIndex) {
		this.logActivateEventForOffer(offer, chosenIndex);
	}
	
	@Override
	public boolean isActivatedByOfferConfig(OfferConfig config){
		// Always throws: the controller asks only the concrete posters in its own list whether
		// they are active, never this proxy.
		throw new IllegalStateException("Shouldn't be asking the controller, this is for the concrete implementations");
	}
	
	@Override
	public void flushEvents() {
		if (this.posterImpls == null) {
			return;
		}
		
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.flushEvents();
		}
	}

	@Override
	public void logActivateEventForOffer(Offer offer, int chosenIndex) {
		// The debug line calls offer.getName() before the null-list check, so a null offer throws
		// NullPointerException even when no posters are set; the other offer-taking methods use
		// the same order.
		OffersLog.d("Offers", "PostController - logActivateEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logActivateEventForOffer(offer, chosenIndex);
		}
	}
	
	@Override
	public void logAdvertisingIdAvailabilityEvent(){
		OffersLog.d("Offers", "PostController - logAdvertisingIdAvailabilityEvent");
		if (this.posterImpls == null) {
			return;
		}
		// The controller calls this right after each setPosterImpls that follows a telemetry
		// change, so the newly active posters get the event once per such change.
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logAdvertisingIdAvailabilityEvent();
		}
	}

	@Override
	public void logAppstoreOpenEventForOffer(Offer offer, int chosenIndex) {
		OffersLog.d("Offers", "PostController - logAppstoreOpenEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			// The conversion poster posts a store event here when it has an advertising id and a
			// target bundle id; the other posters in the list receive the same call.
			poster.logAppstoreOpenEventForOffer(offer, chosenIndex);
		}
	}

	@Override
	public void logCloseEventForGUI() {
		OffersLog.d("Offers", "PostController - logCloseEventForGUI");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logCloseEventForGUI();
		}
	}

	@Override
	public void logCloseEventForOffer(Offer offer, int chosenIndex) {
		OffersLog.d("Offers", "PostController - logCloseEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logCloseEventForOffer(offer, chosenIndex);
		}
	}

	@Override
	public void logDiplayEventForGUI() {
		OffersLog.d("Offers", "PostController - logDiplayEventForGUI");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logDiplayEventForGUI();
		}
	}

	@Override
	public void logDisplayEventForOffer(Offer offer, int chosenIndex) {
		OffersLog.d("Offers", "PostController - logDisplayEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logDisplayEventForOffer(offer, chosenIndex);
		}
	}

	@Override
	public void logEmbedActivateForFacebook() {
		OffersLog.d("Offers", "PostController - logEmbedActivateForFacebook");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logEmbedActivateForFacebook();
		}
	}

	@Override
	public void logEmbedActivateForGameId(String gameId) {
		OffersLog.d("Offers", "PostController - logEmbedActivateForGameId [gameId " + gameId + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			// gameId and the URL arguments of the embed methods are only concatenated into the
			// debug line, so a null prints as the text null and is still forwarded.
			poster.logEmbedActivateForGameId(gameId);
		}
	}

	@Override
	public void logEmbedActivateForTwitter() {
		OffersLog.d("Offers", "PostController - logEmbedActivateForTwitter");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logEmbedActivateForTwitter();
		}
	}

	@Override
	public void logEmbedActivateForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedActivateForUrl [url " + url + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logEmbedActivateForUrl(url);
		}
	}

	@Override
	public void logEmbedCloseForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedCloseForUrl [url " + url + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logEmbedCloseForUrl(url);
		}
	}

	@Override
	public void logEmbedOpenForUrl(String url) {
		OffersLog.d("Offers", "PostController - logEmbedOpenForUrl [url " + url + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logEmbedOpenForUrl(url);
		}
	}

	@Override
	public void logInterstitialClickThruEventForOffer(Offer inAppOffer) {
		OffersLog.d("Offers", "PostController - logInterstitialClickThruEventForOffer [offer " + inAppOffer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logInterstitialClickThruEventForOffer(inAppOffer);
		}
	}

	@Override
	public void logInterstitialCloseEventForOffer(Offer inAppOffer) {
		OffersLog.d("Offers", "PostController - logInterstitialCloseEventForOffer [offer " + inAppOffer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logInterstitialCloseEventForOffer(inAppOffer);
		}
	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer inAppOffer) {
		OffersLog.d("Offers", "PostController - logInterstitialOpenEventForOffer [offer " + inAppOffer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logInterstitialOpenEventForOffer(inAppOffer);
		}
	}

	@Override
	public void logPurchaseConversionEventWithSourceId(String sourceOfferId) {
		// The conversion poster calls this through the proxy after a start post that returns a
		// conversion result, so the event reaches every active poster, the conversion poster
		// included, whose own handler ignores it.
		OffersLog.d("Offers", "PostController - logPurchaseConversionEventWithSourceId [src " + sourceOfferId + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logPurchaseConversionEventWithSourceId(sourceOfferId);
		}
	}

	@Override
	public void logReleaseEventForOffer(Offer offer, int chosenIndex) {
		OffersLog.d("Offers", "PostController - logReleaseEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logReleaseEventForOffer(offer, chosenIndex);
		}
	}

	@Override
	public void logSessionStartEvent() {
		OffersLog.d("Offers", "PostController - logSessionStartEvent");
		if (this.posterImpls == null) {
			// Only a null list records a pending start, which setPosterImpls posts later. With an
			// empty list the session start event is dropped.
			this.sessionStartPending = true;
			return;
		}

		for (AnalyticsPoster poster : this.posterImpls) {
			// When the conversion poster is active, its start post runs on a background task, so
			// this loop returns before that post completes.
			poster.logSessionStartEvent();
		}

	}

	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int chosenIndex) {
		OffersLog.d("Offers", "PostController - logWebpageOpenEventForOffer [idx " + chosenIndex + "][offer " + offer.getName() + "]");
		if (this.posterImpls == null) {
			return;
		}
		for (AnalyticsPoster poster : this.posterImpls) {
			poster.logWebpageOpenEventForOffer(offer, chosenIndex);
		}		
	}

}
