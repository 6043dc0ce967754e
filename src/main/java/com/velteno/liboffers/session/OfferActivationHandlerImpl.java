/*
 * Opens an offer's target outside the app and records that it was opened. Play and Amazon offers
 * open their store listing: the store app's own URI scheme is tried first, then the web page. Link
 * offers open their href after custom http-style schemes are rewritten. After each launch that
 * succeeds, an analytics event is logged if a poster is set, carrying the index from the params
 * map. activateOffer is the entry point, and it catches every error and only logs it.
 */
package com.velteno.liboffers.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class OfferActivationHandlerImpl implements OfferActivationHandler {

    // Used to launch the view intents
    Context context;
    /**
     * Optional. When it is null, offers still open their target but no open event is logged.
     */
    private AnalyticsPoster analyticsPoster;

    /**
     * If no activity can handle the market URI, startActivity throws ActivityNotFoundException and
     * the web listing is opened instead. The event is logged after whichever launch succeeded.
     */
    private void openPlayStoreListing(Offer offer, HashMap<String,Object> params) {

            try {
                launchViewIntent("market://details?id=" + offer.getTargetBundleId());
            } catch (android.content.ActivityNotFoundException anfe) {
                String finalUrl = "http://play.google.com/store/apps/details?id=" + offer.getTargetBundleId();
                launchViewIntent(finalUrl);
            }

            if ( analyticsPoster != null ) {
                Integer offerIndex = Integer.valueOf(0);
                // This reads params after the listing is already open. A null map or a non-Integer
                // "index" throws here, and activateOffer catches and logs it, so the listing shows
                // but no event is recorded.
                if ( params.containsKey("index") )
                {
                    offerIndex = (Integer)params.get("index");
                }
                analyticsPoster.logAppstoreOpenEventForOffer(offer, offerIndex);
            }

    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a context that is not an Activity. An
     * unhandled URI makes it throw ActivityNotFoundException, which the store methods use to fall
     * back.
     */
    private void launchViewIntent(String url) {
        OffersLog.d("Offers","Opening external URL: "+url);
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(url));
        openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openURL);
    }
    /**
     * Uses the same fallback as the Play listing: the amzn scheme first, then the web page. The
     * index defaults to 0 when params has no "index" key.
     */
    private void openAmazonStoreListing(Offer offer, HashMap<String,Object> params) {

            try {
                launchViewIntent("amzn://apps/android?p=" + offer.getTargetBundleId());

            } catch (ActivityNotFoundException anfe) {
                String finalUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + offer.getTargetBundleId();
                launchViewIntent(finalUrl);
            }

            if ( analyticsPoster != null ) {
                Integer offerIndex = Integer.valueOf(0);
                if ( params.containsKey("index") )
                {
                    offerIndex = (Integer)params.get("index");
                }
                analyticsPoster.logAppstoreOpenEventForOffer(offer, offerIndex);
            }
    }

    private void openHrefOffer(Offer offer, HashMap<String,Object> params ) {

        String url = offer.getHref();
        if (url == null || url.isEmpty()) {
            // activateOffer catches this and logs it, so a blank href opens nothing and logs no
            // event.
            throw new IllegalArgumentException("Invalid url specified for openURL");
        } else {
            // Map the crystal-http and offers-http schemes onto plain http
            String finalUrl = url.replaceFirst("^crystal-http", "http").replaceFirst("^offers-http","http");
            launchViewIntent(finalUrl);

            if ( analyticsPoster != null ) {
                Integer offerIndex = Integer.valueOf(0);
                if ( params.containsKey("index") )
                {
                    offerIndex = (Integer)params.get("index");
                }
                // Link offers log a webpage-open event rather than the appstore-open event the
                // store offers use.
                analyticsPoster.logWebpageOpenEventForOffer(offer, offerIndex);
            }
        }
    }

    /**
     * Offer types not named in the switch do nothing. Any Throwable, including a null offer or a
     * failed fallback launch, is only logged, so callers get no signal that activation failed.
     */
    public void activateOffer(Offer offer, HashMap<String,Object> params)
    {
        try {
            switch ( offer.getOfferType())
            {
                case OFFER_TYPE_GOOGLEPLAY:
                    openPlayStoreListing(offer,params);
                    break;
                case OFFER_TYPE_AMAZON:
                    openAmazonStoreListing(offer,params);
                    break;
                case OFFER_TYPE_HREF:
                    openHrefOffer(offer,params);
                    break;
            }
        }
        catch (Throwable t) {
            OffersLog.e("OfferActivationHandlerImpl", "Failed to activate offer - " + offer );
            OffersLog.e("OfferActivationHandlerImpl", "Error: " + t.getLocalizedMessage() );
        }

    }

    /**
     * Only href offers whose link starts with one of the three http-style prefixes ask for the
     * open-URL dialog; store offers never do.
     */
    public DialogType isDialogRequiredForOffer(Offer offer)
    {
        // The "http" prefix also matches "https" links. A link without href needs no dialog:
        // activateOffer logs it as invalid.
        if ( offer.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF && offer.getHref() != null &&
                ( offer.getHref().startsWith("crystal-http") ||
                        offer.getHref().startsWith("offers-http") ||
                        offer.getHref().startsWith("http") ) )
        {
            return DialogType.DIALOG_TYPE_OPEN_URL;
        }

        return DialogType.DIALOG_TYPE_NOT_REQUIRED;
    }

    public void setAnalyticsPoster(AnalyticsPoster analyticsPoster) {
        this.analyticsPoster = analyticsPoster;
    }
}
