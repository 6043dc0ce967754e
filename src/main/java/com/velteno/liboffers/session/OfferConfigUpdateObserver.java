/*
 * A single callback through which an implementer receives an updated OfferConfig.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

public interface OfferConfigUpdateObserver {

    void offerConfigUpdated(OfferConfig offerConfig);
}
