/*
 * Checks two rules the offer feed depends on, under Robolectric. A Cache returns an item only
 * until its expiry date, and it drops items on demand by a cut-off date.
 * OfferDownloadControllerImpl.applyRotation reorders an OfferData's offers according to the
 * rotation algorithm named in its config. The rotate helper names the offers A, B, C and so on in
 * input order, so each test reads the resulting order as a single string.
 */
package com.velteno.liboffers.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the feed rests on: cache expiry and the order the config's rotation gives. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * Each expiry is set relative to one captured now: one second past, one hour ahead and one day
     * ahead. Clearing with a cut-off two hours ahead must remove the one-hour item and keep the
     * one-day item. An id that was never stored reads as null, just like an expired one.
     */
    @Test public void cacheItemsLastUntilTheirExpiryDate() {
        Cache cache = new Cache();
        // The context is assigned on the field before the first put, so every cache call below
        // runs with it set.
        cache.context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        cache.putCacheItemForId("past", "a", new Date(now - 1000));
        cache.putCacheItemForId("hour", "b", new Date(now + 3600000));
        cache.putCacheItemForId("day", "c", new Date(now + 86400000));
        assertNull(cache.getCacheItemForId("past"));
        assertEquals("b", cache.getCacheItemForId("hour"));
        cache.clearCacheOfAllItemsExpiringBefore(new Date(now + 7200000));
        assertNull(cache.getCacheItemForId("hour"));
        assertEquals("c", cache.getCacheItemForId("day"));
        assertNull(cache.getCacheItemForId("never stored"));
    }

    /**
     * Builds one offer per priority, named by position (index 0 is A, 1 is B). It then runs the
     * rotation in place and returns the names in the new list order, so ordered-list rotation of
     * 0, 1, 3 gives "ABC".
     */
    private static String rotate(String algorithm, double... priorities) {
        OfferData data = new OfferData();
        data.getOfferConfig().setRotationAlgorithm(algorithm);
        for (int i = 0; i < priorities.length; i++) {
            Offer offer = new Offer();
            offer.setName("" + (char) ('A' + i));
            offer.setWeightedPriority(priorities[i]);
            data.getOffers().add(offer);
        }
        new OfferDownloadControllerImpl().applyRotation(data);
        StringBuilder order = new StringBuilder();
        for (Offer offer : data.getOffers()) order.append(offer.getName());
        return order.toString();
    }

    /**
     * Ordered list keeps input order. Weighted random with priorities 0, 1 and 3 runs 2000 times.
     * A, with zero weight, must be last in every run. C should lead about 3/(1+3) = 75% of runs,
     * around 1500, and the band from 1400 to 1600 allows for random spread.
     */
    @Test public void rotationOrdersByTheConfiguredProvider() {
        assertEquals("ABC", rotate("ORDERED_LIST", 0, 1, 3));
        int cFirst = 0;
        for (int i = 0; i < 2000; i++) {
            String order = rotate("WEIGHTED_RANDOM", 0, 1, 3);
            assertEquals("an offer without priority comes last", 'A', order.charAt(2));
            if (order.charAt(0) == 'C') cFirst++;
        }
        assertTrue("C first about 3 times in 4: " + cFirst, cFirst > 1400 && cFirst < 1600);
    }
}
