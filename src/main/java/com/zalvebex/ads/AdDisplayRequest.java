/*
 * Runs one ad display from launch to outcome. display() starts a ContainerActivity; once
 * onContainerActivityResumed receives it, the request shows the optional pre-roll and then asks
 * the AdAdapter to show the ad, which reports back through the DisplayListener methods. Every step
 * is appended to one event list, timed from a DurationTimer started in display(). The ending paths
 * (pre-roll rejected, post-roll closed, adapter failure or close, abort, container destroyed) all
 * lead to finish(), which acts once. It hands an AdDisplayOutcome to AdDisplayHandler, calls the
 * adapter's resumedAfterAdDisplay and finishes the container activity if it can still be reached.
 */
package com.zalvebex.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalvebex.data.AdZone;
import com.zalvebex.data.Offer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * An AdDisplayRequest is the main class used by AdDisplayHandler to display ads from AdAdapters.
 * It creates an AdDisplayOutcome and informs the AdDisplayHandler when the display has finished.
 * It also responds to callbacks from the ContainerActivity and decides whether pre-roll and
 * post-roll messages are shown.
 */
public class AdDisplayRequest implements AdAdapter.DisplayListener {

    // Events

    public static final String DISPLAY_REQUEST_STARTED = "started";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String AD_FAILED_TO_DISPLAY = "ad_failed_to_display";
    public static final String AD_ABORTED = "ad_aborted";
    public static final String AD_CLOSED = "ad_closed";

    public static final String CONTAINER_STARTED = "container_started";
    public static final String PREROLL_SHOWN = "preroll_shown";
    public static final String PREROLL_ACCEPTED = "preroll_accepted";
    public static final String PREROLL_REJECTED = "preroll_rejected";

    public static final String ADAPTER_DISPLAY_REQUESTED = "adapter_display_requested";
    public static final String AD_DISPLAYED = "ad_displayed";
    public static final String AD_COMPLETED = "ad_completed";
    public static final String AD_SKIPPED = "ad_skipped";

    public static final String REWARD_EARNED = "reward_earned";

    public static final String POSTROLL_SHOWN = "postroll_shown";
    public static final String POSTROLL_CLOSED = "postroll_closed";

    public static final String OFFER_DISPLAYED = "offer_displayed";
    public static final String OFFER_ACCEPTED = "offer_accepted";
    public static final String OFFER_REJECTED = "offer_rejected";

    public static final String VAST_REPLAY = "vast_replay";
    public static final String VAST_PROGRESS = "vast_progress";
    public static final String VAST_SKIP = "vast_skip";
    public static final String VAST_ERROR = "vast_error";

	/**
	 * Static, so there is one slot for the whole process; each display() overwrites it with the
	 * request being launched.
	 */
	public static AdDisplayRequest activeAdDisplayRequest = null;

	/**
	 * Set by onOfferDisplayed and handed to the outcome in finish(); null until then.
	 */
	Offer mOffer;

	private boolean started = false;
	/**
	 * Guards finish() so the handler receives one outcome however many ending callbacks arrive.
	 */
	private boolean isFinished;
	/**
	 * Set only by onRewardedVideoCompleted; after close, the post-roll is shown only if this is
	 * true and a post-roll exists.
	 */
	private boolean shouldShowPostroll = false;
	private final DurationTimer mDurationTimer;
	/**
	 * Clock time at construction, used by getRequestDurationInMS; separate from startTime, which
	 * comes from the handler's TimestampProvider at display().
	 */
	private final Date mRequestStartTime;
	private final AdDisplayHandler mHandler;

	private final AdAdapter mAdAdapter;
	private final AdZone mAdZone;
	private final Postroll mPostroll;
	private final Preroll mPreroll;
	private final boolean mManuallyHandleMRaidClicks;
	private final Integer mContainerBackgroundColor;
	private final SimpleUrlPoker mUrlPoker;
	private final ArrayList<AdDisplayOutcome.Event> mEvents;

	/**
	 * Held weakly so the request does not keep the container alive; empty until
	 * onContainerActivityResumed fills it, and callbacks that find it empty skip their activity
	 * work.
	 */
	private WeakReference<ContainerActivity> mContainerActivity = new WeakReference<ContainerActivity>(null);

	private long startTime;

	// Accessors

	public AdZone getAdZone() {
		return mAdZone;
	}

	public long getRequestDurationInMS() {
		return new Date().getTime() - mRequestStartTime.getTime();
	}

	/**
	 * Event times are durations from the timer started in display(), not clock time.
	 */
	private void addEvent(String event) {

		mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event));
	}

	private void addEvent(String event, Integer context) {

		mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event, null, context));
	}

	private void addEvent(String event, AdDisplayError adDisplayError) {

		mEvents.add(new AdDisplayOutcome.Event(mDurationTimer.getCurrentDuration(), event, adDisplayError));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdDisplayRequest that = (AdDisplayRequest) o;

		// Compares handler, adapter, zone and the optional pre- and post-roll; events, progress
		// flags and offer play no part.
		return mHandler.equals(that.mHandler) && mAdAdapter.equals(that.mAdAdapter)
				&& mAdZone.equals(that.mAdZone)
				&& !(mPreroll != null ? !mPreroll.equals(that.mPreroll) : that.mPreroll != null)
				&& !(mPostroll != null ? !mPostroll.equals(that.mPostroll) : that.mPostroll != null);
	}

	@Override
	public int hashCode() {
		int result = mHandler.hashCode();
		result = 31 * result + mAdAdapter.hashCode();
		result = 31 * result + mAdZone.hashCode();
		result = 31 * result + (mPreroll != null ? mPreroll.hashCode() : 0);
		result = 31 * result + (mPostroll != null ? mPostroll.hashCode() : 0);
		return result;
	}

	public void display(Activity activity, long startTime) {

		// A second call does nothing, so start time, timer and activity launch happen once per
		// request.
		if ( !started ) {
			this.startTime = startTime;
			this.started = true;
			mDurationTimer.start();
			addEvent(AdDisplayRequest.DISPLAY_REQUEST_STARTED);
			activeAdDisplayRequest = this;
			final Intent intent = new Intent(activity, ContainerActivity.class);
			if ( mContainerBackgroundColor != null ) {
				intent.putExtra("background_color", mContainerBackgroundColor);
			}
			// Request code 0; the rest of the flow starts from onContainerActivityResumed.
			activity.startActivityForResult(intent, 0);
		}
	}

	boolean displayPreroll(Activity activity) {
		// A null pre-roll, which the factory gives when none was asked for, means go straight to
		// the adapter; the caller relies on the return value for that.
		final boolean needsToDisplay = mPreroll != null;
		if ( needsToDisplay ) {
			addEvent(AdDisplayRequest.PREROLL_SHOWN);
			mPreroll.display(activity, this);
		}
		return needsToDisplay;
	}

	void displayAdapter(Activity activity)
	{
		addEvent(AdDisplayRequest.ADAPTER_DISPLAY_REQUESTED);
		mAdAdapter.display(mAdZone, activity, this);
	}

	public void onPrerollClosed(boolean didAccept) {

		// If the container is gone, the answer is not recorded and the request stays unfinished.
		final ContainerActivity containerActivity = mContainerActivity.get();
		if ( containerActivity != null ) {
			if ( didAccept ) {
				addEvent(AdDisplayRequest.PREROLL_ACCEPTED);
				displayAdapter(containerActivity);
			} else {
				addEvent(AdDisplayRequest.PREROLL_REJECTED);
				finish();
			}
		}
	}

	public void onPostrollClosed() {

		addEvent(AdDisplayRequest.POSTROLL_CLOSED);
		finish();
	}

	private void finish() {

		if ( !isFinished) {
			isFinished = true;
			// Notifies the handler first, which clears its current request; a later
			// onContainerDestroyed then finds isFinished set and adds nothing.
			mHandler.onAdDisplayFinished(this, new AdDisplayOutcome(startTime, mOffer, mAdAdapter, mEvents));
			mAdAdapter.resumedAfterAdDisplay();
			final Activity activity = mContainerActivity.get();
			if ( activity != null ) {
				activity.finish();
			}
		}
	}

	public void abort() {

		// The abort event is added even to a finished request, where it only lands in the shared
		// event list and no new outcome is sent.
		addEvent(AdDisplayRequest.AD_ABORTED);
		finish();
	}

	public static class Factory {

        private final PrerollFactory mPrerollFactory;
        private final PostRollFactory mPostrollFactory;

        public Factory(PrerollFactory prerollFactory, PostRollFactory postrollFactory) {

            mPrerollFactory = prerollFactory;
            mPostrollFactory = postrollFactory;
        }

        public AdDisplayRequest create(
                AdAdapter adapter,
                AdZone zone,
                boolean showPreRoll,
                String preRollAccept,
                String preRollReject,
                boolean showPostRoll,
                String postRollContinue,
                boolean manuallyHandleMRaidClicks,
                Integer containerBackgroundColor,
                AdDisplayHandler handler) {

            // Pre- and post-roll objects exist only when asked for, and their null state is what
            // displayPreroll and onAdClosed test; both are built from the zone's rewardedObject.
            Preroll preroll = showPreRoll
                    ? mPrerollFactory.create(
                        zone.rewardedObject,
                        preRollAccept,
                        preRollReject)
                    : null;

            Postroll postroll = showPostRoll
                    ? mPostrollFactory.create(zone.rewardedObject, postRollContinue)
                    : null;

            return new AdDisplayRequest(
                    adapter,
                    zone,
                    new DurationTimer(),
                    preroll,
                    postroll,
                    manuallyHandleMRaidClicks,
                    containerBackgroundColor,
                    new SimpleUrlPoker(),
                    new ArrayList<AdDisplayOutcome.Event>(),
                    handler);
        }
    }

	public AdDisplayRequest(final AdAdapter adapter, final AdZone zone, final DurationTimer durationTimer, final Preroll preroll, final Postroll postroll, final boolean manuallyHandleMRaidClicks, final Integer containerBackgroundColor, final SimpleUrlPoker urlPoker, final ArrayList<AdDisplayOutcome.Event> events, AdDisplayHandler adDisplayHandler) {
		mAdAdapter = adapter;
		mAdZone = zone;
		mDurationTimer = durationTimer;
		mRequestStartTime = new Date();
		mHandler = adDisplayHandler;
		mPreroll = preroll;
		mPostroll = postroll;
		mEvents = events;
		mOffer = null;
		mManuallyHandleMRaidClicks = manuallyHandleMRaidClicks;
		mUrlPoker = urlPoker;
		isFinished = false;
		mContainerBackgroundColor = containerBackgroundColor;
	}

	// AdAdapter delegate methods

	@Override
	public void onAdDisplayed(AdAdapter adapter) {

		addEvent(AdDisplayRequest.AD_DISPLAYED);
		// The handler passes this on only while this request is still its current one.
		mHandler.onAdDidDisplay(this, adapter.getID(), adapter.getMediaType());
	}

	@Override
	public void onAdFailedToDisplay(AdAdapter adapter, AdDisplayError error) {

		// A failure ends the request at once, with no post-roll.
		addEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY, error);
		finish();
	}

	@Override
	public void onAdSkipped(AdAdapter adapter) {

		addEvent(AdDisplayRequest.AD_SKIPPED);
	}

	@Override
	public void onAdClicked(AdAdapter adapter) {

		addEvent(AdDisplayRequest.AD_CLICKED);
	}

	@Override
	public void onAdCompleted(AdAdapter adapter) {

		addEvent(AdDisplayRequest.AD_COMPLETED);
	}

	@Override
	public void onRewardedVideoCompleted(AdAdapter adapter) {

		// Only this callback enables the post-roll, so a display without an earned reward goes
		// from close straight to finish().
		shouldShowPostroll = true;
		addEvent(AdDisplayRequest.REWARD_EARNED);
	}

	@Override
	public void onAdClosed(AdAdapter adapter) {

		addEvent(AdDisplayRequest.AD_CLOSED);
		final ContainerActivity containerActivity = mContainerActivity.get();
		if ( containerActivity != null ) {
			// Shows the post-roll only when one was built and a reward was earned, and otherwise
			// ends the request here; with the container gone, the close is recorded but the
			// request stays open.
			if ( mPostroll != null && shouldShowPostroll) {
				addEvent(AdDisplayRequest.POSTROLL_SHOWN);
				mPostroll.display(containerActivity, this);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onVastError(AdAdapter adapter, int context) {

		// The int is kept as the event context, readable through AdDisplayOutcome.getEventContext.
		addEvent(AdDisplayRequest.VAST_ERROR, context);
	}

	@Override
	public void onVastReplay(AdAdapter adapter) {

		addEvent(AdDisplayRequest.VAST_REPLAY);
	}

	@Override
	public void onVastSkip(AdAdapter adapter) {

		addEvent(AdDisplayRequest.VAST_SKIP);
	}

	@Override
	public void onVastProgress(AdAdapter adapter, int percentComplete) {

		addEvent(AdDisplayRequest.VAST_PROGRESS, percentComplete);
	}

	@Override
	public void onOfferDisplayed(Offer acceptedOffer) {

		mOffer = acceptedOffer;
		addEvent(AdDisplayRequest.OFFER_DISPLAYED);
	}

	@Override
	public void onOfferAccepted() {

		addEvent(AdDisplayRequest.OFFER_ACCEPTED);
	}

	@Override
	public void onOfferRejected() {

		addEvent(AdDisplayRequest.OFFER_REJECTED);
	}

	@Override
	public void onOpenMRaidUrl(final String url) {

		// With manual handling the URL goes to the handler's listener; otherwise the container
		// opens it, and the URL is dropped if the container is gone.
		if ( !mManuallyHandleMRaidClicks ) {
			final ContainerActivity containerActivity = mContainerActivity.get();
			if ( containerActivity != null ) {
				containerActivity.openUrl(url);
			}
		} else {
			mHandler.reportUrlToOpen(url);
		}
	}

	@Override
	public void sendRequestToBeacon(final String url) {
		mUrlPoker.pokeUrl(url);
	}

    public void onContainerActivityResumed(ContainerActivity containerActivity) {
        // A repeat resume of the same activity does nothing. A different instance is stored and
        // starts the flow again, adding container_started and then showing the pre-roll or the
        // adapter. The argument must not be null, because equals is called on it.
        if ( !containerActivity.equals(mContainerActivity.get())) {
            mContainerActivity = new WeakReference<ContainerActivity>(containerActivity);
            addEvent(CONTAINER_STARTED);
            if (!displayPreroll(containerActivity)) {
                displayAdapter(containerActivity);
            }
        }
    }

    public void onContainerDestroyed() {

		// A pre-roll left unanswered ends with no extra events. Any other unfinished display is
		// recorded as skipped and closed, so didCompleteAd gives false unless ad_completed was
		// already recorded.
		if ( hasEvent(AdDisplayRequest.PREROLL_SHOWN) && !hasEvent(AdDisplayRequest.PREROLL_ACCEPTED) && !hasEvent(AdDisplayRequest.PREROLL_REJECTED) ) {
			finish();
		} else if ( !isFinished) {
			addEvent(AdDisplayRequest.AD_SKIPPED);
			addEvent(AdDisplayRequest.AD_CLOSED);
			finish();
		}

	}

	private boolean hasEvent(String event) {
		for ( final AdDisplayOutcome.Event e : mEvents ) {
			if ( e.event.equals(event) ) {
				return true;
			}
		}
		return false;
	}

	public long getStartTime() {
		return startTime;
	}

	public static class SimpleUrlPoker {

		public void pokeUrl(final String urlToPoke) {
			// Runs the GET on an AsyncTask so network work stays off the calling thread; the
			// response body is never read.
			final AsyncTask<Void, Void, Void> pokeTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void[] params) {
					HttpURLConnection pokeConn = null;
					try {
						// MalformedURLException is an IOException, so a bad URL is swallowed along
						// with network errors.
						pokeConn = (HttpURLConnection) new URL(urlToPoke).openConnection();
						pokeConn.setAllowUserInteraction(false);
						pokeConn.setInstanceFollowRedirects(true);
						pokeConn.setRequestMethod("GET");
						pokeConn.setConnectTimeout(15 * 1000); // 15 sec
						pokeConn.connect();
						pokeConn.getResponseCode(); // execute the connection
					} catch (IOException e) {
						// failed to poke url - nothing we can do about it
					} finally {
						if (pokeConn != null) {
							pokeConn.disconnect();
						}
					}
					return null;
				}
			};
			pokeTask.execute();
		}

	}
}
