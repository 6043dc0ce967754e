/*
 * Keeps the current set of ad zones keyed by lower-cased name. setAdZones replaces the whole set
 * at once, and get reads it, matching names without regard to case and falling back to the zone
 * named "default".
 */
package com.zalvebex.ads;

import com.zalvebex.data.AdZone;
import com.zalvebex.log.FuseLog;

import java.util.HashMap;

public class AdZoneCollection {
    private static final String TAG = AdZoneCollection.class.getSimpleName();

    private static final String DEFAULT = "default";

    private HashMap<String, AdZone> mAdZones = new HashMap<String, AdZone>();

    public void setAdZones(AdZone[] adZones) {
        // The new map is filled completely before it replaces the field, so the previous map is
        // left unchanged. Names that differ only in case share one key, and the later zone in the
        // array wins.
        HashMap<String, AdZone> adzones = new HashMap<>(adZones.length);

        FuseLog.v(TAG, "Got Ad Zones:");
        for (AdZone zone : adZones) {
            FuseLog.v(TAG, zone.name + ": " + zone.waterfall.toString() + " Rewarded: " + (!(zone.rewardedObject == null)));
            adzones.put(zone.name.toLowerCase(), zone);
        }

        mAdZones = adzones;
    }

    /**
     * Looks up a zone by name, case-insensitively, falling back to the default zone.
     *
     * @throws IllegalStateException if neither the zone nor the default zone exists
     */
    public AdZone get(String alias) throws IllegalStateException {
        if (alias == null) {
            alias = DEFAULT;
        }

        // For example, "Level_End" is looked up as "level_end"; if that key is absent, the
        // "default" entry is tried next.
        AdZone returned = mAdZones.get(alias.toLowerCase());
        if (returned == null) {
            returned = mAdZones.get(DEFAULT);
        }

        if (returned == null) {
            throw new IllegalStateException("There is no " + alias + " zone and no default to fall back to");
        }

        return returned;
    }

    public HashMap<String, AdZone> getAll() {
        return mAdZones;
    }
}
