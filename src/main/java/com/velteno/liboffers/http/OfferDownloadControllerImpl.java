/*
 * Loads offer data, then fetches each offer's image, reporting progress to a weakly held listener.
 * startDownload first looks for a stored OfferData in the cache and only goes to the network
 * through doDownloadOfferData when nothing is cached or the entry fails to cast. Whether the data
 * comes from the cache or the network, offerDataDownloaded drops unsupported offer types, caches
 * the result, persists its country code, reorders offers by the configured rotation and starts
 * image fetches. Image results come back through downloadFinished. Once offerData is set, a later
 * startDownload only refreshes the listener and request settings and does not download again.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.listprovider.OfferListProvider;
import com.velteno.liboffers.session.listprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class OfferDownloadControllerImpl implements OfferDownloadController, OfferDataController.OfferDataControllerListener, OfferImageDataClient.OfferImageDataClientResultHandler {

    /**
     * Cache id for the whole OfferData. Images are cached separately under each offer's image
     * name.
     */
    private static final String offerDataCacheKey = "offerdata";
    OfferImageDataClient imageDataClient;
    Cache cache;
    OfferDataController offerDataController;

    UuidUtils uuidUtils;
    Context context;
    /**
     * Held weakly so this controller does not keep the listener alive. Every callback reads it
     * once and skips notification when it has been cleared.
     */
    private WeakReference<OfferDownloadController.OfferDownloadControllerListener> listenerRef;
    /**
     * Counts data-download retries since the last startDownload. It is capped at 2, so there are
     * at most three attempts.
     */
    int retryCount;
    /**
     * baseUrl and storeType are kept so that offerDataDownloadFailed can repeat the same request.
     */
    String baseUrl;
    OfferSession.StoreType storeType;
    /**
     * In-memory copy of the country code. It stays null until it is loaded from preferences or
     * saved from a response.
     */
    String countryCode;
    private OfferData offerData;

    /**
     * For each offer, a cached Offer is reported at once through downloadFinished, and a cache
     * miss starts an image fetch whose result arrives later through the same method. offerData
     * must already be set.
     */
    private void downloadMissingImages()
    {
        if (this.offerData == null)
        {
            throw new IllegalStateException("No this.offerData");
        }

        if (this.offerData.getOffers() != null)
        {
            for (Offer nextOffer : this.offerData.getOffers())
            {
                // Looked up by image name, the same id that downloadFinished stores under, so an
                // image fetched once is found here next time.
                Object foundOffer = this.cache.getCacheItemForId(nextOffer.getImageName());
                if (foundOffer == null) // Start download
                {
                    OffersLog.d("Offers", "Starting image data download [URL " + nextOffer.getImage() + "]");
                    this.imageDataClient.downloadImageDataForOffer(nextOffer, this);
                } else // Already downloaded
                {
                    // A cache entry that is not an Offer is neither reported nor downloaded again.
                    if (foundOffer instanceof Offer)
                    {
                        Offer finishedOffer = (Offer)foundOffer;
                        OffersLog.d("Offers", "Found the offer in the cache [offer " + nextOffer + "]");
                        this.downloadFinished(true, finishedOffer);
                    }
                }
            }
        }
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns and
     * loadCountryCode can read it after a restart.
     */
    private void saveCountryCode(String countryCodeIn)
    {
        // Save to memory
        this.countryCode = countryCodeIn;

        // Save to persistent cache
        SharedPreferences prefs = context.getSharedPreferences("OfferDownloadController", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("countryCode", countryCodeIn);
        prefEditor.commit();
    }

    /**
     * Returns the in-memory value if set, otherwise reads preferences. It returns null when no
     * code was ever saved, and in that case each call rereads preferences.
     */
    private String loadCountryCode()
    {
        if (this.countryCode == null)
        {
            // try and load from persistent cache
            SharedPreferences prefs = context.getSharedPreferences("OfferDownloadController", Context.MODE_PRIVATE);
            if (prefs.contains("countryCode"))
            {
                this.countryCode = prefs.getString("countryCode", null);
            }
            else {
                this.countryCode = null;
            }
        }
        return this.countryCode;
    }

    /**
     * A provider is chosen from the config's decoded rotation algorithm. It is handed the offers,
     * and its reordered list replaces the list in dataIn. The method throws when no provider
     * matches.
     */
    void applyRotation(OfferData dataIn)
    {
        if (dataIn == null)
        {
            throw new IllegalArgumentException("No offerData provided");
        }

        // Apply offer ordering from the rotation algorithm provided in the config
        OfferListProvider offerListProvider = OfferListProviderFactory.providerForRotationAlgorithm(dataIn.getOfferConfig().getDecodedRotationAlgorithm());
        if (offerListProvider == null)
        {
            throw new IllegalStateException("Didn't get a provider");
        }

        offerListProvider.initWithOffers(dataIn.getOffers());
        dataIn.setOffers(offerListProvider.getOffers());
    }

    /**
     * Filters the list in place. Interstitial, unknown and Samsung offer types are removed and
     * every other type is kept. A null or empty list is left untouched.
     */
    void removeUnsupportedOffers(List<Offer> offersIn)
    {
        if ((offersIn != null) && (!offersIn.isEmpty()))
        {
            Iterator<Offer> offerIterator = offersIn.iterator();
            while(offerIterator.hasNext())
            {
                boolean shouldRemove = false;
                Offer nextOffer = offerIterator.next();
                switch (nextOffer.getOfferType())
                {
                    case OFFER_TYPE_INTERSTITIAL:
                    case OFFER_TYPE_UNKNOWN:
                        shouldRemove = true;
                        break;
                    case OFFER_TYPE_SAMSUNG:
                        shouldRemove = true;
                        break;
                    default:
                        break;
                }
                if (shouldRemove)
                {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that List.remove would cause during iteration.
                    offerIterator.remove();
                }
            }
        }
    }

    /**
     * Builds the request from device details, the stored UUID, the store type and the saved
     * country code, then starts offerDataController with this object as listener. The result
     * returns through offerDataDownloaded or offerDataDownloadFailed.
     */
    public void doDownloadOfferData(String baseUrlIn, OfferSession.StoreType storeTypeIn)
    {
        String bundleId = DeviceUtils.getApplicationName(this.context);

        OfferDataDownloadParams params = new OfferDataDownloadParams();
        params.baseUrl = baseUrlIn;
        params.sdk = Config.getCombinedSDKAndAPIString();
        params.screenSize = DeviceUtils.screenBoundsString(this.context);
        params.bundleId = bundleId;
        params.uname = DeviceUtils.deviceUname(this.context);
        params.userId = this.uuidUtils.getUuid();
        params.setStoreType(storeTypeIn);
        // This is the country code from an earlier response, or null on a first run.
        params.countryCode = loadCountryCode();

        this.offerDataController.initWithConfig(params, null);
        this.offerDataController.startDownload(this);
    }

    // OfferDownloadController impl

    @Override
    public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadController.OfferDownloadControllerListener listener)
    {
        if (baseUrl == null || baseUrl.isEmpty())
        {
            throw new IllegalArgumentException("Bad baseUrl");
        }

        if (listener == null)
        {
            throw new IllegalArgumentException("Null listener");
        }

        this.listenerRef = new WeakReference(listener);

        // Each startDownload restarts the retry budget.
        this.retryCount = 0;
        this.baseUrl = baseUrl;
        this.storeType = storeType;

        // Once data is held it is neither reread nor downloaded again, but the listener and
        // settings above have still been replaced.
        if (this.offerData == null)
        {
            // Try to get any previous offer data from cache
            Object offerDataObject = this.cache.getCacheItemForId(offerDataCacheKey);
            if (offerDataObject == null)
            {
                OffersLog.d("Offers", "Starting download of data [baseUrl " + baseUrl + "][controller " + this + "]");
                this.doDownloadOfferData(baseUrl, storeType);
            }
            else
            {
                OfferData offerDataFromCache = null;
                // A failed cast is treated like a missing entry, and the data is downloaded fresh.
                try
                {
                    offerDataFromCache = (OfferData)offerDataObject;
                }
                catch (Exception ex)
                {
                    offerDataFromCache = null;
                }
                if (offerDataFromCache == null) // Error decoding cache
                {
                    OffersLog.e("Offers", "Error decoding cached offer data - downloading");
                    this.doDownloadOfferData(baseUrl, storeType);
                }
                else
                {
                    OffersLog.d("Offers", "Found the OfferData in the cache [OfferData " + offerDataFromCache.toString() + "]");
                    // Cached data takes the same path as a fresh download: it is filtered, cached
                    // again with a new expiry, rotated and checked for images.
                    this.offerDataDownloaded(offerDataFromCache);
                }
            }
        }
        else
        {
            OffersLog.d("Offers", "Already got data on startDownload() [controller " + this + "]");
        }
    }

    @Override
    public OfferConfig getCurrentOfferConfig() {
        if (this.offerData == null)
        {
            return null;
        }
        return this.offerData.getOfferConfig();
    }

    // OfferImageDataClientResultHandler impl

    @Override
    public void downloadFinished(boolean successIn, Offer offerIn) {
        // The success flag is ignored; only the presence of bitmap bytes decides. A cache hit from
        // downloadMissingImages passes an Offer that already holds bytes, so its cache expiry is
        // renewed here.
        if (offerIn.getBitmapData() != null)
        {
            OffersLog.d("Offers", "Image download finished [URL " + offerIn.getImage() + "]");
            this.cache.putCacheItemForId(offerIn.getImageName(), offerIn, offerIn.defaultExpiryDate());
            // Read once, so a listener collected between the check and the call is not reached.
            OfferDownloadController.OfferDownloadControllerListener listener = this.listenerRef.get();
            if (listener != null)
            {
                listener.OfferDownloaded(offerIn);
            }

            // After each image, listeners also get OfferDataUpdatedWithConfig with a null config.
            if (listener != null)
            {
                listener.OfferDataUpdatedWithConfig(null);
            }
        }
        else
        {
            OffersLog.e("Offers", "Failed to download image [URL " + offerIn.getImage() + "]");
        }
    }

    // OfferDataControllerListener impl

    @Override
    public void offerDataDownloadFailed(String reason) {
        // The listener is told of every failure, including ones that are followed by a retry.
        OffersLog.e("Offers", "Failed to download offer data [reason " + reason + "][tried " + this.retryCount + "]");
        OfferDownloadController.OfferDownloadControllerListener listener = this.listenerRef.get();
        if (listener != null)
        {
            listener.OfferDownloadControllerFailed("Failed to download offer data [reason " + reason + "][tried " + this.retryCount + "]");
        }
        // With retryCount 0 the method retries and sets it to 1; with 1 it retries and sets it to
        // 2; with 2 it stops. That gives three attempts and three failure reports.
        if (this.retryCount < 2)
        {
            this.retryCount++;
            OffersLog.d("Offers", "Retrying download...");
            this.doDownloadOfferData(this.baseUrl, this.storeType);
        }
    }

    @Override
    public void offerDataDownloaded(OfferData offerDataIn)
    {
        OffersLog.d("Offers", "Download of offer data succeeded - " + offerDataIn);
        this.offerData = offerDataIn;
        // Filtering before the cache write keeps unsupported offers out of the cached copy.
        this.removeUnsupportedOffers(this.offerData.getOffers());
        this.cache.putCacheItemForId(OfferDownloadControllerImpl.offerDataCacheKey, this.offerData, this.offerData.getOfferConfig().defaultExpiryDate());
        this.saveCountryCode(this.offerData.getOfferConfig().getCountryCode());
        this.applyRotation(this.offerData);
        // Images are requested after rotation, so fetches start in rotated order. A cache hit can
        // reach OfferDownloaded before the config callback below.
        this.downloadMissingImages();
        OfferDownloadController.OfferDownloadControllerListener listener = this.listenerRef.get();
        if (listener != null)
        {
            listener.OfferDataUpdatedWithConfig(offerDataIn.getOfferConfig());
        }
    }
}
