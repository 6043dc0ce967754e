package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferData;

/**
 * Makes one offer feed request and reports its outcome.
 */
public interface OfferDataController {

    interface OfferDataControllerListener {

        void offerDataDownloaded(OfferData offerData);

        void offerDataDownloadFailed(String reason);
    }

    /** restService may be null: the controller then makes the request itself. */
    void initWithConfig(OfferDataDownloadParams params, OfferDataRESTService restService);

    /** Runs the request on the calling thread; the listener hears the outcome, nothing is thrown. */
    void startDownload(OfferDataControllerListener listener);
}
