package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.UuidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AnalyticsServiceManager;
import unnamed.AnalyticsTracker;
import unnamed.TrackerFactory;

/*
	AnalyticsPoster backed by Google Analytics
 */
public class GoogleAnalyticsPoster implements AnalyticsPoster {
	
	boolean eventsEnabled = false;
	boolean pageViewsEnabled = false;
	
	// tracker factory passed in to init
	TrackerFactory trackerFactory;
	
	// tracker created in init
	AnalyticsTracker tracker;

    UuidUtils uuidUtils;
	
	/**
	 * Set only by logEmbedOpenForUrl and logEmbedCloseForUrl. The embed activate calls throw
	 * IllegalStateException while it is empty, so an open or close must come first.
	 */
	String lastUsedEmbedUrl = null;


	/**
	 * Sends one offer interaction as a page view, an event or both, depending on the enabled
	 * flags. Null offer, negative index, or empty action or category throws. Example: category
	 * "offer", action "display", index 2 gives "/offer/display/<name>/<image>/3" and event value
	 * 3.
	 */
	private void sendOfferEvent(Offer offer, int index, String action, String category /* interstitial or offer */) {
		if (offer == null)
			throw new IllegalArgumentException("Null offer");
		
		if (index < 0)
			throw new IllegalArgumentException("Invalid index " + index);
		
		if (action==null || action.isEmpty())
			throw new IllegalArgumentException("Invalid event " + action);

        if (category==null || category.isEmpty())
            throw new IllegalArgumentException("Invalid category " + category);
		
		int user_index = index + 1; // user facing index starts at 1 instead of 0
		// A null name or image name becomes "unknown", so path segments and dimensions are never
		// null.
		String offer_name = "unknown";
		if (offer.getName()!=null)
			offer_name = offer.getName();
		String offer_image_name = "unknown";
		if (offer.getImageName()!=null)
			offer_image_name = offer.getImageName();
		
		if (pageViewsEnabled) {
			String eventURL = "/" + category + "/" + action + "/" + offer_name + "/" + offer_image_name + "/"  + Integer.toString(user_index);
			this.tracker.setCustomDimension(11, category); // category
			this.tracker.setCustomDimension(10, action); // action
			this.tracker.setCustomDimension(9, offer_name); // offer name
			this.tracker.setCustomDimension(7, offer_image_name); // offer image name
			this.tracker.setCustomDimension(8, Integer.toString(user_index)); // offer position
			this.tracker.sendView(eventURL); // page view with the event URL
		}
		if (eventsEnabled) {
			// Repeats the dimensions so the event does not depend on the page view branch having
			// run.
			this.tracker.setCustomDimension(11, category); // category
			this.tracker.setCustomDimension(10, action); // action
			this.tracker.setCustomDimension(9, offer_name); // offer name
			this.tracker.setCustomDimension(7, offer_image_name); // offer image name
			this.tracker.setCustomDimension(8, Integer.toString(user_index)); // offer position
			// Same number as user_index, as a long; for interstitials this is always 1.
			this.tracker.sendEvent(category, action, offer_name, Long.valueOf(index + 1L)); // category, action, label, value
		}
	}


	/**
	 * Both ids must be non-empty or IllegalArgumentException is thrown. The event value is always
	 * 0.
	 */
	private void sendConversionEvent(String sourceId, String targetId) {
		if (sourceId == null || sourceId.isEmpty())
			throw new IllegalArgumentException("No source ID");
		
		if (targetId == null || targetId.isEmpty())
			throw new IllegalArgumentException("No target ID");
		
		if (pageViewsEnabled) {
			this.tracker.setCustomDimension(11, "offer"); // category
			this.tracker.setCustomDimension(10, "conversion"); // action
			this.tracker.setCustomDimension(12, sourceId); // source id
			String eventURL = "/offer/conversion/" + sourceId + "/" + targetId;
			this.tracker.sendView(eventURL); // page view with the event URL
		}
		
		if (eventsEnabled) {
			this.tracker.setCustomDimension(11, "offer"); // category
			this.tracker.setCustomDimension(10, "conversion"); // action
			this.tracker.setCustomDimension(12, sourceId); // source id
			this.tracker.sendEvent("offer", "conversion", sourceId, Long.valueOf(0)); // category, action, label, value
		}
	}
	
	private void sendEmbedEvent(String action, String label, String embedSourceUrl) {		
		if (action==null || action.isEmpty())
			throw new IllegalArgumentException("Invalid action parameter " + action);
		if (embedSourceUrl==null || embedSourceUrl.isEmpty())
			throw new IllegalArgumentException("Invalid embedSourceId parameter " + embedSourceUrl);
		 
		String encodedUrl = embedSourceUrl;
		String encodedLabel = label;
		// Every Java platform must support UTF-8, so the fallback below is not expected to run.
		try {
			encodedUrl = URLEncoder.encode(embedSourceUrl, "UTF-8");
	        if (label!=null)
	        	encodedLabel = URLEncoder.encode(label, "UTF-8");
	    } catch (UnsupportedEncodingException ignored) {
	    	// fall back to the raw values
	    	encodedUrl = embedSourceUrl;
	    	encodedLabel = label;
	    }
	  
	    String eventURL = null;
	    
	    // Checked after encoding because an empty label encodes to an empty string.
	    boolean validLabel = encodedLabel!=null && !encodedLabel.isEmpty();
        if (validLabel)
        	eventURL = "/embed/" + action + "/" + encodedLabel + "/" + encodedUrl;
        else
        	eventURL = "/embed/" + action + "/" + encodedUrl;
    		
		
		if (pageViewsEnabled) {			
			this.tracker.setCustomDimension(11, "embed"); // category
			this.tracker.setCustomDimension(10, action); // action
			this.tracker.sendView(eventURL); // page view with the event URL
		}
		if (eventsEnabled) {
			this.tracker.setCustomDimension(11, "embed"); // category
			this.tracker.setCustomDimension(10, action); // action
			// events carry the unencoded values
			if (validLabel)
				this.tracker.sendEvent("embed", action, label, Long.valueOf(0)); // category, action, label, value
			else
				this.tracker.sendEvent("embed", action, embedSourceUrl, Long.valueOf(0)); // category, action, label, value
		}
	}

    @Override
    public void flushEvents() {
        AnalyticsServiceManager.getInstance().dispatch();
    }

	/**
	 * Must run before any log call. With both streams off it returns early and leaves tracker and
	 * trackerFactory null; the send paths only reach the tracker under the same flags. An empty
	 * Google account throws IllegalStateException.
	 */
	public void init(OfferConfig offerConfig, Context context, TrackerFactory customTrackerFactory) {
		
		AnalyticsServiceManager.getInstance().setDispatchInterval(10);
		
		// save these settings immediately so we can run initial checks on it
		this.eventsEnabled = offerConfig.telemetryStreamsGoogleEventsEnabled();
		this.pageViewsEnabled = offerConfig.telemetryStreamsGooglePageViewsEnabled();
		
		// if no real analytics to send, don't even bother with the SDK
		if (!this.pageViewsEnabled && !this.eventsEnabled) 
			return;

        this.trackerFactory = customTrackerFactory;

		// ensure the offerConfig values we need are there before proceeding
		if (offerConfig.getGoogleAccount()==null || offerConfig.getGoogleAccount().isEmpty())
			throw new IllegalStateException("No google account set in OfferConfig");
		
		// load account from offerConfig
		String googleAnalyticsAccount = offerConfig.getGoogleAccount();

		// create or load tracker from factory
        this.tracker = this.trackerFactory.getTracker(googleAnalyticsAccount);

		// A null or 0 throttle leaves the tracker's own setting.
		if(offerConfig.getTelemetryThrottle() != null && offerConfig.getTelemetryThrottle() != 0) {
			this.tracker.setThrottle(offerConfig.getTelemetryThrottle());
		}

		// application name from the package info
		String applicationName = DeviceUtils.getApplicationName(context);

		// set the app id
		this.tracker.setAppId(applicationName);	
			
		// custom dimension 1: game name
		this.tracker.setCustomDimension(1, offerConfig.getGameName());
		
		// set the app name, falling back to the application name
		if (offerConfig.getGameName()!=null && offerConfig.getGameName().length() > 0) {
			this.tracker.setAppName(offerConfig.getGameName());
		} else {
			this.tracker.setAppName(applicationName);
		}		

		// retrieve version
		String appVersion = DeviceUtils.getApplicationVersion(context);
		// A null version skips both dimension 2 and the app version.
		if (appVersion!=null) {
			// set the version
			this.tracker.setCustomDimension(2, appVersion);			
			this.tracker.setAppVersion(appVersion);
		}

        // Track the SDK version string
        this.tracker.setCustomDimension(4, Config.getSDKString());
	}

	@Override
	public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
		// Same test init uses to decide whether a tracker is created.
		return offerConfig.telemetryStreamsGoogleEventsEnabled() || offerConfig.telemetryStreamsGooglePageViewsEnabled();
	}

	
	@Override
	public void logActivateEventForOffer(Offer offer, int index) {
		sendOfferEvent(offer, index, "activate", "offer");
	}

	@Override
	public void logAdvertisingIdAvailabilityEvent() {
		
		// advertisingIdentifier() queries the provider again on every call, so
		// GoogleAnalyticsPoster_ runs this method on a background runner. A tracking-limited id
		// counts as unavailable.
		Boolean isAvailable = this.uuidUtils.advertisingIdentifier() != null;
		
		if (pageViewsEnabled) {
			String eventURL = "/user/availability/advertisingid/" + isAvailable.toString();
			this.tracker.setCustomDimension(13, isAvailable.toString());
			this.tracker.sendView(eventURL);
		}
		if (eventsEnabled) {
			this.tracker.setCustomDimension(13, isAvailable.toString());
			// The label is fixed; availability travels only in dimension 13.
			this.tracker.sendEvent("user", "availability", "advertisingid", Long.valueOf(0)); // category, action, label, value

		}
	}

	@Override
	public void logAppstoreOpenEventForOffer(Offer offer, int index) {
		sendOfferEvent(offer, index, "appstoreopen", "offer");
	}	
	
	@Override
	public void logCloseEventForOffer(Offer offer, int index) {
        sendOfferEvent(offer, index, "close", "offer");
	}

	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int index) {
		sendOfferEvent(offer, index, "webpageopen", "offer");
	}

	@Override
	public void logDisplayEventForOffer(Offer offer, int index) {
		sendOfferEvent(offer, index, "display", "offer");		
	}

	@Override
	public void logReleaseEventForOffer(Offer offer, int index) {
		sendOfferEvent(offer, index, "release", "offer");		
	}
	
	@Override
	public void logPurchaseConversionEventWithSourceId(String sourceId) {
		// With both streams off there is no tracker to read the target id from, and nothing to send.
		if (!pageViewsEnabled && !eventsEnabled)
			return;
		sendConversionEvent(sourceId, tracker.getTargetId());
	}

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {
		// Interstitials have no list position, so index 0 is sent, which appears as position 1.
		sendOfferEvent(offer, 0, "clickthru", "interstitial");
	}

	@Override
	public void logInterstitialCloseEventForOffer(Offer offer) {
		sendOfferEvent(offer, 0, "close", "interstitial");		
	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {
		sendOfferEvent(offer, 0, "open", "interstitial");
	}


	@Override
	public void logEmbedActivateForFacebook() {

		if (this.lastUsedEmbedUrl==null || this.lastUsedEmbedUrl.isEmpty())
			throw new IllegalStateException("no saved lastUsedEmbedUrl");
		
		sendEmbedEvent("activatefacebook", null, this.lastUsedEmbedUrl);	
	}

	@Override
	public void logEmbedActivateForGameId(String gameId) {
		if (gameId==null || gameId.isEmpty())
			throw new IllegalArgumentException("null gameId param");
		
		if (this.lastUsedEmbedUrl==null || this.lastUsedEmbedUrl.isEmpty())
			throw new IllegalStateException("no saved lastUsedEmbedUrl");
		
		// The game id becomes the label and path segment.
		sendEmbedEvent("activatestore", gameId, this.lastUsedEmbedUrl);
	}

	@Override
	public void logEmbedActivateForTwitter() {
		if (this.lastUsedEmbedUrl==null || this.lastUsedEmbedUrl.isEmpty())
			throw new IllegalStateException("no saved lastUsedEmbedUrl");
		
		sendEmbedEvent("activatetwitter", null, this.lastUsedEmbedUrl);		
	}
	
	@Override
	public void logEmbedActivateForUrl(String url) {
		if (url==null || url.isEmpty())
			throw new IllegalArgumentException("null url param");
		
		if (this.lastUsedEmbedUrl==null || this.lastUsedEmbedUrl.isEmpty())
			throw new IllegalStateException("no saved lastUsedEmbedUrl");
		
		sendEmbedEvent("activateurl", url, this.lastUsedEmbedUrl);		
	}

	@Override
	public void logEmbedCloseForUrl(String url) {
		if (url==null || url.isEmpty())
			throw new IllegalArgumentException("null url param");
		
		// Remembered for the activate calls that follow this close.
		this.lastUsedEmbedUrl = url;
		sendEmbedEvent("close", null, url);		
	}

	@Override
	public void logEmbedOpenForUrl(String url) {
		if (url==null || url.isEmpty())
			throw new IllegalArgumentException("null url param");
		
		this.lastUsedEmbedUrl = url;
		sendEmbedEvent("open", null, url);		
	}

	@Override
	public void logCloseEventForGUI() {
// GoogleAnalyticsPoster doesn't need to handle this
	}
	
	@Override
	public void logDiplayEventForGUI() {
// GoogleAnalyticsPoster doesn't need to handle this

	}


	@Override
	public void logSessionStartEvent() {
		// google analytics doesn't have a need for this
	}

}
