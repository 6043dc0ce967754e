/*
 * The event calls group by what they carry: offer events take the offer and its index, embed
 * events take a URL or game id, interstitial events take the offer alone, and session and GUI
 * events take nothing.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * One telemetry stream. isActivatedByOfferConfig tells whether the config's telemetry streams
 * turn it on; the log calls report session, GUI, offer, embed and interstitial events.
 */
public interface AnalyticsPoster {

    boolean isActivatedByOfferConfig(OfferConfig config);

    void flushEvents();

    void logSessionStartEvent();

    void logAdvertisingIdAvailabilityEvent();

    void logDiplayEventForGUI();

    void logCloseEventForGUI();

    /**
     * The offer lifecycle calls below and the two open calls share this offer-and-index signature.
     */
    void logDisplayEventForOffer(Offer offer, int offerIndex);

    void logReleaseEventForOffer(Offer offer, int offerIndex);

    void logActivateEventForOffer(Offer offer, int offerIndex);

    void logCloseEventForOffer(Offer offer, int offerIndex);

    void logAppstoreOpenEventForOffer(Offer offer, int offerIndex);

    void logWebpageOpenEventForOffer(Offer offer, int offerIndex);

    /**
     * A purchase conversion is keyed by a source id string, not by an offer.
     */
    void logPurchaseConversionEventWithSourceId(String sourceId);

    void logEmbedOpenForUrl(String url);

    void logEmbedActivateForUrl(String url);

    void logEmbedCloseForUrl(String url);

    /**
     * Facebook and Twitter activations have their own calls and take no argument.
     */
    void logEmbedActivateForFacebook();

    void logEmbedActivateForTwitter();

    void logEmbedActivateForGameId(String gameId);

    void logInterstitialOpenEventForOffer(Offer offer);

    void logInterstitialClickThruEventForOffer(Offer offer);

    void logInterstitialCloseEventForOffer(Offer offer);
}
