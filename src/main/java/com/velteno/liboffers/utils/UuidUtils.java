/*
 * Supplies two identifiers: a device id and the advertising id. The device id is resolved once per
 * instance from ANDROID_ID, or made up randomly when that is unusable. The advertising id is
 * fetched again on every request.
 */
package com.velteno.liboffers.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import unnamed.AdvertisingIdInfo;
import unnamed.AdvertisingIdProvider;

public class UuidUtils {

	public static final String LOG_TAG = "Offers";

    Context context;

    String uuid;
    String advertisingId;

	private String resolveDeviceId() {
        String phoneId = null;

        ContentResolver cr = context.getContentResolver();
        phoneId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
       
		// fall back to a random ID when the ANDROID_ID is missing, too short or the known bad value 9774d56d682e549c
        if (phoneId == null || phoneId.equals("9774d56d682e549c") || phoneId.length()<15) {					
			SecureRandom random = new SecureRandom();
		    // This gives a random 64-bit value in hex: up to 16 digits, and fewer when the high
		    // bits are zero.
		    phoneId = new BigInteger(64, random).toString(16);
		}
        return phoneId;
    }



	public String advertisingIdentifier() {

        // Each call queries the provider again, so the result reflects the user's current setting
        // rather than a cached one.
        cacheAdvertisingIdentifier();
        return advertisingId;
    }
	
	public void cacheAdvertisingIdentifier() {

		// Resetting first means a failed lookup or limited tracking leaves null instead of an
		// earlier id.
		advertisingId = null;
		AdvertisingIdInfo adInfo = null;
		try {
			adInfo = AdvertisingIdProvider.getInfo(context);
		} catch (Throwable t) {
			// Unable to connect to Google Play Services
            Log.w(LOG_TAG, "Failed to obtain advertiser id from Google Play Services: " + t);
		}
		
		if (adInfo != null) {
			if (!adInfo.isTrackingLimited()) {
				advertisingId = adInfo.getId();
                Log.d(LOG_TAG, "Advertising id: " + advertisingId);
			} else {
                Log.d(LOG_TAG, "Advertising id disabled");
			}
		}		
	}

    public String getUuid() {

        // The id is resolved once and then reused, so a random fallback stays stable for this
        // instance's lifetime.
        if (uuid == null) {
            uuid = resolveDeviceId();
        }
        return uuid;
    }
}
