/*
 * Decides whether a zone's ad may be shown, then starts it. displayAd turns a call away while a
 * display started less than DISPLAY_REQUEST_CONSIDERED_DEAD_MS ago is still running, and aborts an
 * older one. It then applies a per-zone frequency cap and takes the zone's top available adapter.
 * It reads button text and flags from the extras map and has the factory build an
 * AdDisplayRequest, which it starts at once. The request reports back through onAdDidDisplay,
 * reportUrlToOpen and onAdDisplayFinished, which pass results to the optional Listener;
 * onAdDisplayFinished also clears the current request so the next displayAd can go ahead.
 */
package com.zalvebex.ads;

import android.app.Activity;

import com.zalvebex.data.AdZone;
import com.zalvebex.log.FuseLog;
import com.zalvebex.util.TimestampProvider;

import java.util.HashMap;

public class AdDisplayHandler {

	private static final String TAG = "AdDisplayHandler";

    public static final String DEFAULT_PREROLL_ACCEPT = "Yes please!";
    public static final String DEFAULT_PREROLL_REJECT = "No thanks";
    public static final String DEFAULT_POSTROLL_CONTINUE = "Continue";

	/**
	 * Age, measured in TimestampProvider readings, past which an unfinished current request is
	 * aborted and replaced rather than blocking displayAd.
	 */
	public final static long DISPLAY_REQUEST_CONSIDERED_DEAD_MS = 60000;

    /**
     * Counts display attempts per zone name and lets every zone.frequency-th one through, starting
     * with the first; counts live only in this instance's map.
     */
    public static class FrequencyCapper {

        final HashMap<String, Integer> mFrequencyCounters = new HashMap<String, Integer>();

		/**
		 * The first call for a zone seeds the counter with zone.frequency, so it passes unless
		 * frequency is zero, which makes the modulo throw ArithmeticException. Later calls add
		 * one. With frequency 3 the counter goes 3, 4, 5, 6, so calls one and four pass and calls
		 * two and three are blocked.
		 */
		boolean shouldDisplayBasedOnFrequency(final AdZone zone) {
			Integer counter = mFrequencyCounters.get(zone.name);
			if ( counter == null ) {
				counter = zone.frequency;
			} else {
				counter++;
			}

			mFrequencyCounters.put(zone.name, counter);

			return counter % zone.frequency == 0;
		}

    }

    public static interface Listener {
        void onAdDidDisplay(int adapterId, int adapterMediaType);
        void onAdDisplayFinished(AdZone adZone, AdDisplayOutcome outcome);
        void reportUrlToOpen(String mraidUrl);
    }

    private final Activity mActivity;
    private final AdAdapterCollection mAdAdapterCollection;
    private final AdDisplayRequest.Factory mAdDisplayRequestFactory;
    private final TimestampProvider mTimestampProvider;
    private final FrequencyCapper mFrequencyCapper;

	/**
	 * The request now showing, or null; displayAd sets it and onAdDisplayFinished clears it, which
	 * keeps displays to one at a time.
	 */
	@SuppressWarnings("FieldCanBeLocal")
    private AdDisplayRequest mCurrentDisplay;

    private Listener mListener;

    public AdDisplayHandler(
            Activity activity,
            AdAdapterCollection adAdapterCollection,
            AdDisplayRequest.Factory adDisplayRequestFactory,
            TimestampProvider timestampProvider) {
        this(activity, adAdapterCollection, adDisplayRequestFactory, timestampProvider, new FrequencyCapper());
    }

    public AdDisplayHandler(
            Activity activity,
            AdAdapterCollection adAdapterCollection,
            AdDisplayRequest.Factory adDisplayRequestFactory,
            TimestampProvider timestampProvider,
		    FrequencyCapper frequencyCapper) {
        mActivity = activity;
        mAdAdapterCollection = adAdapterCollection;
        mAdDisplayRequestFactory = adDisplayRequestFactory;
        mTimestampProvider = timestampProvider;
		mFrequencyCapper = frequencyCapper;
    }

    public void displayAd(final AdZone zone, final HashMap<String, String> extras) {

		// A live request normally blocks new ones, but one that is too old is treated as stuck.
		// abort() records the abort and, if the request had not finished, ends it through
		// finish(), which calls onAdDisplayFinished and so clears mCurrentDisplay before the new
		// request is built.
		if ( mCurrentDisplay != null ) {
			final long now = mTimestampProvider.get();
			// Example: started at 1000 and now 61000 gives 60000, which is not below the limit, so
			// the old request is aborted.
			final long elapsed = now - mCurrentDisplay.getStartTime();
			final boolean recentEnough = elapsed < DISPLAY_REQUEST_CONSIDERED_DEAD_MS;
			if ( recentEnough ) {
				FuseLog.public_w(TAG, "Tried to display an ad while another display request is active, ignoring");
				return;
			} else {
				FuseLog.public_w(TAG, "Tried to display an ad while another display request is active. However the request is older than " +
						DISPLAY_REQUEST_CONSIDERED_DEAD_MS + " ms.\n" +
						"This could be caused by a singleTask activity in your app or incorrect SDK integration.\n" +
						"Proceeding with showing a new ad.");
				mCurrentDisplay.abort();
			}
		}

		// Runs only after the active-request test, so ignored calls do not advance the counter,
		// but a call that passes the cap and then finds no adapter has still used up its count.
		if ( !mFrequencyCapper.shouldDisplayBasedOnFrequency(zone) ) {
			FuseLog.i(TAG, "Ad display blocked due to frequency cap");
			return;
		}

        final AdAdapter adapter = mAdAdapterCollection.getTopAvailableAdapterForZone(zone);
		// With no ready adapter nothing is shown and mCurrentDisplay is left as it was; only the
		// listener hears, through an outcome with a single ZoneNotLoaded failure event at time 0.
		if ( adapter == null ) {
			if ( mListener != null ) {
				AdDisplayOutcome.Event event = new AdDisplayOutcome.Event(0, AdDisplayRequest.AD_FAILED_TO_DISPLAY, AdDisplayError.ZoneNotLoaded);
				mListener.onAdDisplayFinished(zone, new AdDisplayOutcome(mTimestampProvider.get(), event));
			}
		} else {

			String preRollAccept = null;
			String preRollReject = null;
			String postRollContinue = null;

			// Pre- and post-roll start on and are switched off by any extras value other than
			// "true" in any letter case, such as "no" or "1"; manual URL handling works the other
			// way round and is on only for "true".
			boolean showPreRoll = true;
			boolean showPostRoll = true;
			boolean manuallyHandleMRaidClicks = false;

			if ( extras != null ) {
				String preRollAcceptStr = extras.get("FuseRewardedOptionKey_PreRollYesButtonText");
				if ( preRollAcceptStr != null ) {
					preRollAccept = preRollAcceptStr;
				}

				String preRollRejectStr = extras.get("FuseRewardedOptionKey_PreRollNoButtonText");
				if ( preRollRejectStr != null ) {
					preRollReject = preRollRejectStr;
				}

				String postRollContinueStr = extras.get("FuseRewardedOptionKey_PostRollContinueButtonText");
				if ( postRollContinueStr != null ) {
					postRollContinue = postRollContinueStr;
				}

				String showPreRollStr = extras.get("FuseRewardedAdOptionKey_ShowPreRoll");
				if ( showPreRollStr != null && ! showPreRollStr.equalsIgnoreCase("true") ) {
					showPreRoll = false;
				}

				String showPostRollStr = extras.get("FuseRewardedAdOptionKey_ShowPostRoll");
				if ( showPostRollStr != null && ! showPostRollStr.equalsIgnoreCase("true") ) {
					showPostRoll = false;
				}

				String manuallyHandleMRaidClicksStr = extras.get("FuseSDKOption_HandleAdURLs");
				if ( manuallyHandleMRaidClicksStr != null && manuallyHandleMRaidClicksStr.equalsIgnoreCase("true") ) {
					manuallyHandleMRaidClicks = true;
				}
			}

			if ( preRollAccept == null ) {
				preRollAccept = DEFAULT_PREROLL_ACCEPT;
			}

			if ( preRollReject == null ) {
				preRollReject = DEFAULT_PREROLL_REJECT;
			}

			if ( postRollContinue == null ) {
				postRollContinue = DEFAULT_POSTROLL_CONTINUE;
			}

			final boolean rewarded = adapter.isRewarded();
			Integer containerBackgroundColor = null;
			if ( extras != null ) {
				// Integer.parseInt throws NumberFormatException for a missing key (null) as well
				// as for non-numeric text, so either leaves the colour null and no background
				// extra reaches the container.
				try {
					containerBackgroundColor = Integer.parseInt(extras.get("FuseSDKOption_ContainerBackgroundColor"));
				} catch(NumberFormatException ignored) {}
			}

            // Pre- and post-roll are requested only for rewarded adapters; for any other adapter
            // both flags are false whatever the extras say.
            mCurrentDisplay = mAdDisplayRequestFactory.create(
                    adapter,
                    zone,
                    rewarded && showPreRoll,
                    preRollAccept,
                    preRollReject,
                    rewarded && showPostRoll,
                    postRollContinue,
                    manuallyHandleMRaidClicks,
                    containerBackgroundColor,
                    this);
            // The time passed here is the value the stale check above later reads back through
            // getStartTime.
            mCurrentDisplay.display(mActivity, mTimestampProvider.get());
		}

    }

    public void onAdDisplayFinished(final AdDisplayRequest displayRequest, final AdDisplayOutcome outcome) {
		mCurrentDisplay = null;

        if ( mListener != null ) {
            mListener.onAdDisplayFinished(displayRequest.getAdZone(), outcome);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void reportUrlToOpen(String mraidUrl) {
        if ( mListener != null ) {
            mListener.reportUrlToOpen(mraidUrl);
        }
    }

    public void onAdDidDisplay(final AdDisplayRequest displayRequest, final int adapterId, final int adapterMediaType) {
        // Identity, not equals, is compared, so a late callback from an aborted request is dropped
        // even when an equal request is current.
        if ( displayRequest != mCurrentDisplay ) {
			// This Request isn't tied to the current one, it's OK to ignore it.
        } else {
			if ( mListener != null ) {
				mListener.onAdDidDisplay(adapterId, adapterMediaType);
			}
		}
    }

}
