package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws the order at random, weighted by priority: each place goes to one of the offers left with
 * a chance of its weightedPriority over the sum of theirs. Offers without a positive priority
 * follow, in feed order.
 */
public class WeightedRandomOfferListProvider implements OfferListProvider {

    private final Random random = new Random();
    private List<Offer> offers = new ArrayList<Offer>();

    @Override
    public void initWithOffers(List<Offer> offersIn) {
        List<Offer> left = (offersIn != null) ? new ArrayList<Offer>(offersIn) : new ArrayList<Offer>();
        List<Offer> ordered = new ArrayList<Offer>(left.size());
        while (true) {
            double total = 0;
            for (Offer offer : left) {
                total += weight(offer);
            }
            if (total <= 0) {
                break;
            }
            double pick = random.nextDouble() * total;
            Offer chosen = null;
            for (Offer offer : left) {
                if (weight(offer) > 0) {
                    chosen = offer;
                    pick -= weight(offer);
                    if (pick < 0) {
                        break;
                    }
                }
            }
            ordered.add(chosen);
            left.remove(chosen);
        }
        ordered.addAll(left);
        offers = ordered;
    }

    private static double weight(Offer offer) {
        Double priority = offer.getWeightedPriority();
        return (priority != null && priority > 0) ? priority : 0;
    }

    @Override
    public List<Offer> getOffers() {
        return offers;
    }
}
