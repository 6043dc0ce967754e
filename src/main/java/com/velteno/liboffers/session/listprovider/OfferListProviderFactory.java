package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Creates offer list providers on demand for the specified algorithm type, and returns the
 * relevant concrete instance.
 */
public class OfferListProviderFactory
{
    /**
     * Returns the concrete implementation that corresponds to the specified RotationAlgorithm argument
     * @param rotationAlgorithm
     * @return The offer list provider for the algorithm
     */
    public static OfferListProvider providerForRotationAlgorithm(OfferConfig.RotationAlgorithm rotationAlgorithm)
    {
        OfferListProvider offerListProvider;
        // Only WEIGHTED_RANDOM gets its own provider. Every other value, including any constant
        // added to the enum later, falls back to a new ordered-list provider. A null
        // rotationAlgorithm throws NullPointerException at this switch and never reaches default.
        switch (rotationAlgorithm) {
        case UNKNOWN:
            offerListProvider = new OrderedListOfferListProvider();
            break;
        case ORDERED_LIST:
            offerListProvider = new OrderedListOfferListProvider();
            break;
        case ROUND_ROBIN:
            offerListProvider = new OrderedListOfferListProvider();
            break;
        case COMPLETELY_RANDOM:
            offerListProvider = new OrderedListOfferListProvider();
            break;
        case WEIGHTED_RANDOM:
            offerListProvider = new WeightedRandomOfferListProvider();
            break;
        default:
            offerListProvider = new OrderedListOfferListProvider();
        }
        return offerListProvider;
    }
}
