/*
 * Shows offers as floating bubbles over an activity and decides when each one is released.
 * startDrawingOverActivity finds or creates the bubble view controller and registers an
 * OfferActionReceiver, whose broadcasts call back into showNextOffer, offerActivated, offerClosed
 * and showBadgeNotification. Those calls, like config updates, lead to determineOffersToShow. It
 * either auto-releases offers up to the configured count or queues one corner-tap offer, and it
 * records each release in releasedOffers with its time and intro delay so later releases can be
 * spaced after it. initialise must run before drawing starts, since the session and theme come
 * from it. Deactivation asks the controller to clean up, and onViewControllerCleanupComplete then
 * either redraws over a pending activity or notifies the listener.
 */
package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of the OfferGui interface that draws offers as bubbles.
 */
public class OfferGuiImpl implements ViewControllerDelegate, OfferGui {
	/**
	 * Tag for offers logging
	 */
	private static final String TAG = "OffersGUI";

	/**
	 * Used when no config is set, as the most bubbles allowed on screen at once.
	 */
	private static final Integer DEFAULT_MAX_OFFERS = 3;
	/**
	 * Used when no config is set; numberOfOffersToReleaseFromTheCorner also raises any configured
	 * value below 1 to 1.
	 */
	private static final Integer DEFAULT_CORNER_OFFERS = 1;

	// Instance variables
	private boolean cornerOfferReleased;
	/**
	 * Saved and restored by enum ordinal, together with frameInterval and updateMethod.
	 */
	private OfferSession.OffersCorner corner;
	private OfferSession.OffersFrameInterval frameInterval;
	private OfferSession.OffersUpdateMethod updateMethod;
	/**
	 * Null until initialise or offerDataUpdatedWithConfig; each getter below then falls back to a
	 * default.
	 */
	private OfferConfig offerConfig;
	// Data structures for window and view controller etc...
	private List<HashMap<String, Object>> releasedOffers = new ArrayList<HashMap<String, Object>>();
	/**
	 * Non-null from startDrawingOverActivity until deactivation unregisters it.
	 */
	private OfferActionReceiver broadcastReceiver;
	/**
	 * Defaults are replaced wholesale by theme data, and each release gets its own copy with
	 * per-offer keys added.
	 */
	private HashMap<String, Object> bubbleProperties;
	private OfferGuiSession guiSession;
	private Context context;
	/**
	 * Null before drawing starts, and again after cleanup detaches it from a parent view group; if
	 * it had no such parent it stays set but GONE.
	 */
	private BubbleViewController bubbleViewController;
	private OfferGuiTelemetryHandler telemetryHandler;
	/**
	 * Non-null only while a deactivation started with a listener is in progress.
	 */
	private OfferGuiDeactivateListener deactivateListener;
	// Set while the UI is torn down to be drawn again over this activity.
	private Activity restartActivity;
	/**
	 * Kept so the theme can be set again before redrawing after cleanup.
	 */
	private String theme;

	//------------------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------------------

	public OfferGuiImpl(Context context) {
		// Used for the tablet check and for loading theme files.
		this.context = context;
	}

	//------------------------------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------------------------------

	private double remainingReleaseDelay(double autoReleaseInterval) {
		// Seconds still to wait so that a new intro starts autoReleaseInterval after the most
		// recent release's own delay ends. For example, with a previous delay of 0.5, an interval
		// of 1.1 and a release 0.4 s ago, it returns 1.2; after 2 s it returns 0. With no releases
		// yet it returns 0.
		if (releasedOffers.size() > 0) {
			HashMap<String, Object> offerDetails = releasedOffers.get(releasedOffers.size() - 1);
			if (offerDetails != null) {
				Date dateReleased = (Date) offerDetails.get("timestamp");
				double previousReleaseDelay = (Double) offerDetails.get("delay");

				Date now = new Date();
				// Milliseconds converted to seconds to match the stored delays.
				double timeSinceRelease = (now.getTime() - dateReleased.getTime()) / 1000.0;
				OffersLog.d(TAG, "Time since last release: " + timeSinceRelease);
				if (timeSinceRelease > previousReleaseDelay + autoReleaseInterval) {
					return 0;
				} else {
					return ((previousReleaseDelay + autoReleaseInterval) - timeSinceRelease);
				}
			}
		}

		return 0;
	}

	/**
	 * Releases the offers now but staggers their intro delays 1.1 s apart, starting 0.5 s after
	 * any pending delay. With no earlier releases and 3 offers, the delays are 0.5, 1.6 and 2.7,
	 * and it returns 3.8, the next free slot. The delay grows even when an offer can't be
	 * released.
	 */
	private double scheduleAutoReleases(Integer numOffersToAutoRelease) {

		final double autoReleaseTime = 1.1;
		double releaseDelay = remainingReleaseDelay(autoReleaseTime) + 0.5;
		for (int i = 0; i < numOffersToAutoRelease; i++) {
			scheduleAutoRelease(releaseDelay);
			releaseDelay += autoReleaseTime;
		}

		return releaseDelay;
	}

	/**
	 * The id is looked up by name in the app's package. If it is absent, or the view is not a
	 * BubbleViewController, the cast or lookup is caught and null is returned, so a new controller
	 * gets created.
	 */
	private BubbleViewController findBubbleViewController(Activity activity) {
		BubbleViewController bubbleViewController = null;
		try {
			int resId = activity.getResources().getIdentifier("VeltenoBubbleViewController", "id", activity.getApplicationContext().getPackageName());
			bubbleViewController = (BubbleViewController) activity.findViewById(resId);
		} catch (Throwable tr) {
			OffersLog.w(TAG, "Exception occurred whilst checking for ViewController in layout: "
					+ tr.getLocalizedMessage());
			tr.printStackTrace();
		}
		return bubbleViewController;
	}

	/**
	 * Excluding released ids keeps the same offer from being released twice in a session.
	 */
	private Offer nextOfferFromFilter(ArrayList<String> excludedOfferIDs) {
		return guiSession.nextOfferDataFromListUsingFilter(excludedOfferIDs);
	}

	/**
	 * Throws if no theme is active; loadThemeData catches this and keeps the default properties.
	 */
	private HashMap<String, Object> loadInitialisationData(String file, final String folder)
	{
		Theme theme = ThemeManager.getInstance().activeTheme();
		if (theme == null) {
			throw new IllegalStateException("Failed to get active bundle when trying to load offer initialisation data");
		}
		return theme.hashMapWithContentsOfXMLFile(file, context, folder);
	}

	/**
	 * Defaults must be set first, because the theme load replaces the map only when it succeeds.
	 */
	private void initialiseProperties()
	{
		setDefaultBubbleProperties();
		loadThemeData();
	}

	// If the offer is to be released as a result of the corner tap, do not have it auto release,
	// This wait for the tap to happen as with the other corner taps.
	private void releaseOffer(Offer offer, double releaseDelay, boolean isCornerTap)
	{
		OffersLog.d(TAG, "releaseOffer");
		try {
			// A copy, so per-release keys don't leak into the shared properties.
			HashMap<String, Object> releaseInfo = new HashMap<String, Object>(bubbleProperties);
			if (isCornerTap) {
				// Only added when true; without the key the bubble is treated as an auto-release.
				releaseInfo.put("tapToRelease", isCornerTap);
			}
			// The intro delay in seconds, as computed by scheduleAutoReleases or
			// remainingReleaseDelay.
			releaseInfo.put("introDelayTime", releaseDelay);
			releaseInfo.put("corner", corner);
			releaseInfo.put("sizeScaleFactor", sizeScaleFactor());
			releaseInfo.put("cornerOffsetScaleFactor", cornerOffsetScaleFactor());
			releaseInfo.put("guiSession", guiSession);
			releaseInfo.put("telemetryHandler", telemetryHandler);
			// Errors are caught here, so releaseNextOffer still records the offer as released.
			bubbleViewController.updateBubbleViewForOffer(offer, releaseInfo);
		} catch (Throwable tr) {
			OffersLog.d(TAG, "Error when trying to release the next offer");
			tr.printStackTrace();
		}
	}

	private void releaseNextOffer(Boolean isCornerTap, double releaseDelay) {

		OffersLog.d(TAG, "Releasing offer: [" + isCornerTap + "][" + releaseDelay + "]");
		// Asks the session for the next offer not yet released; null means none is ready.
		Offer releaseTapOfferData = nextOfferFromFilter(releasedOfferIds());
		if (releaseTapOfferData != null) {
			releaseOffer(releaseTapOfferData, releaseDelay, isCornerTap);
			Date now = new Date();
			HashMap<String, Object> offerDetails = new HashMap<String, Object>(3);
			offerDetails.put("offer", releaseTapOfferData);
			offerDetails.put("timestamp", now);
			offerDetails.put("delay", releaseDelay);
			// This entry becomes the most recent one that remainingReleaseDelay measures later
			// spacing from.
			releasedOffers.add(offerDetails);

			if (isCornerTap) {
				// Blocks further corner releases until showNextOffer or cleanup resets the flag.
				cornerOfferReleased = true;
			}
		} else {
			OffersLog.d(TAG, "Offer data available but no offer ready for release");
		}
	}

	// Determine the updated offer counter based on how many offers we have released in this session.
	private void updateBadge(String offerBubbleId) {
		// Example: with a maximum of 3 and 2 bubbles active, offersRemaining is 3 - 2 + 1 = 2; if
		// only 1 new offer remains, the badge shows 1.
		int bubblesActive = bubbleViewController.numberOfBubblesActive();
		int offersRemaining = maximumNumberOfOffersToDisplay() - (bubblesActive) + 1;

		// Get our updated badge label
		if (numberOfNewOffersToDisplay() < offersRemaining) {
			offersRemaining = numberOfNewOffersToDisplay();
		}

		// Only update if the offer has not already been displayed.
		if (offersRemaining > 0 && !isOfferDisplayed(offerBubbleId)) {
			HashMap<String, Object> badgeInfo = new HashMap<String, Object>(2);
			badgeInfo.put("identifier", "update");
			badgeInfo.put("corner", corner);
			badgeInfo.put("text", Integer.toString(offersRemaining));

			bubbleViewController.updateBadgeNotification(badgeInfo);
		}
	}

	/**
	 * The session checks whether the next numberOfOffers offers, after those already released, are
	 * ready in order.
	 */
	private boolean canReleaseOffersInOrder(int numberOfOffers) {
		ArrayList<String> currentOffers = releasedOfferIds();
		return guiSession.areOffersWithCountReadyInOrder(numberOfOffers, currentOffers);
	}

	/**
	 * Needs room on screen and offer data. Called with true, as releaseCornerOffer does, it also
	 * refuses while a corner offer is already out.
	 */
	private boolean canReleaseOffer(boolean autoRelease) {
		boolean canReleaseOffer = false;

		if (bubbleViewController.numberOfBubblesActive() < maximumNumberOfOffersToDisplay()) {
			if (hasOfferDataAvailable()) {
				canReleaseOffer = true;

				if (autoRelease && cornerOfferReleased) {
					OffersLog.d(TAG, "Corner offer already visible when trying to release another corner tap offer");
					canReleaseOffer = false;
				}
			} else {
				OffersLog.d(TAG, "No more offers to display when trying to release");
			}
		} else {
			OffersLog.d(TAG, "Max number of offers to display reached when trying to release");
		}

		return canReleaseOffer;
	}

	/**
	 * Always the OpenGL implementation, built with the application context.
	 */
	private BubbleViewController createBubbleViewController(Activity activity)
	{
		return new BubbleViewControllerOpenGLImpl(activity.getApplication()); /* Use default implementation */
	}

	private Boolean isOfferDisplayed(String offerId) {
		return guiSession.hasOfferBeenDisplayed(offerId);
	}

	private void setDefaultBubbleProperties()
	{
		HashMap<String, Object> bubbleProperties = new HashMap<String, Object>(26);
		bubbleProperties.put("image", "bubble_bg.png");
		bubbleProperties.put("reflection", "bubble_fg.png");
		bubbleProperties.put("popSprayImage", "pop_particle.png");
		bubbleProperties.put("popSplashImage", "pop_splash.png");
		bubbleProperties.put("cornerHighlightImage", "bubble_highlight.png");

		bubbleProperties.put("reflectionsEnabled", Boolean.TRUE);
		bubbleProperties.put("size", 128.0f);
		bubbleProperties.put("speed", 30.0f);
		bubbleProperties.put("rotationRateZ", 4.0f);
		bubbleProperties.put("releaseSpeed", 1000.0f);
		bubbleProperties.put("releaseAngle", 45.0f);

		bubbleProperties.put("iconScale", 0.65f);

		bubbleProperties.put("cornerPulseIconEnabled", Boolean.TRUE);
		bubbleProperties.put("cornerPulseIconTimer", 5.0f);
		bubbleProperties.put("cornerPulseIconCount", 2);

		bubbleProperties.put("floatingPopMethod", 1);

		bubbleProperties.put("floatingWobbleXAmplitude", 10.25f);
		bubbleProperties.put("floatingWobbleXFrequency", 2.25f);

		bubbleProperties.put("floatingWobbleYAmplitude", 8.75f);
		bubbleProperties.put("floatingWobbleYFrequency", 4.75f);

		bubbleProperties.put("collisionToNodeAmplitude", 5.0f);
		bubbleProperties.put("collisionToNodeFrequency", 50.0f);

		bubbleProperties.put("floatingSpeedDampen", 0.9f);
		bubbleProperties.put("floatingAngleChangeEnabled", Boolean.TRUE);
		bubbleProperties.put("floatingAngleChange", 35.0f);
		bubbleProperties.put("floatingAngleChangeTime", 1.0f);

		// Assigned only once the map is fully filled.
		this.bubbleProperties = bubbleProperties;
	}

	/**
	 * Releases at once when allowed; the delay only sets the bubble's intro timing, with no timer
	 * here.
	 */
	private void scheduleAutoRelease(double releaseDelay) {
		OffersLog.d(TAG, "Attempting to release auto-release offer with " + releaseDelay + " seconds delay");

		if (canReleaseOffer(false)) {
			releaseNextOffer(Boolean.FALSE, releaseDelay);
		} else {
			OffersLog.d(TAG, "Unable to release auto-release offer yet");
		}
	}

	/**
	 * Same lookup as findBubbleViewController; null leads to a bubble view created from
	 * BubbleViewOpenGLImpl.
	 */
	private BubbleView findBubbleView(Activity activity) {
		BubbleView bubbleView = null;

		try {
			int resId = activity.getResources().getIdentifier("VeltenoBubbleView", "id", activity.getApplicationContext().getPackageName());
			bubbleView = (BubbleView) activity.findViewById(resId);
		} catch (Throwable tr) {
			OffersLog.e(TAG, "Exception occurred whilst checking for View in layout: "
					+ tr.getLocalizedMessage());
			tr.printStackTrace();
		}

		return bubbleView;
	}

	private void loadThemeData()
	{
		try {
			// Tablets read the large-layout folder. On failure the defaults from
			// setDefaultBubbleProperties stay in place.
			bubbleProperties = loadInitialisationData("bubble.xml", (DeviceUtils.isRunningOnTabletDevice(context)) ? "data/layout-large" : "data/layout");
		} catch (Exception e) {
			OffersLog.e("Offers", "Failed to load initialisation data from theme");
			OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());

			e.printStackTrace();
		}
	}

	// Release a corner tap offer.
	private void releaseCornerOffer(double releaseDelay) {
		// Passing true to canReleaseOffer stops a second corner offer while one is already waiting
		// for its tap.
		OffersLog.d(TAG, "Attempting to release corner tap offer with " + releaseDelay + " seconds delay");

		if (canReleaseOffer(true)) {
			releaseNextOffer(Boolean.TRUE, releaseDelay);
		} else {
			OffersLog.d(TAG, "Unable to release corner tap offer yet");
		}
	}

	/**
	 * The main release decision, run after start, config updates, activations and closes. It does
	 * nothing without a controller or while the bubble limit is reached.
	 */
	final void determineOffersToShow() {
		OffersLog.d(TAG, "determineIfAnyOffersShouldBeDisplayed");
		if (bubbleViewController == null) {
			OffersLog.d(TAG, "No view controller setup when trying to determine if any bubbles should be displayed");
			return;
		}
		try {
			if (bubbleViewController.numberOfBubblesActive() < maximumNumberOfOffersToDisplay()) {
				int numAutoReleasedOffers = releasedOffers.size();
				// Example: with 3 auto-release offers configured and 1 already released, 2 more
				// are tried. Once the released count meets the target, the corner branch runs
				// instead.
				int numOffersToAutoRelease = numberOfOffersToAutoRelease() - numAutoReleasedOffers;
				if (numOffersToAutoRelease > 0) { //If offers can be auto-released, try and release them.
					// With enforced order, the whole batch must be ready in order; otherwise the
					// batch is tried anyway.
					if ((releaseOffersInOrder() && canReleaseOffersInOrder(numOffersToAutoRelease)) || !releaseOffersInOrder()) {
						scheduleAutoReleases(numOffersToAutoRelease);
						// Posting a re-run lets the next pass, with releasedOffers now larger,
						// fall through to queuing a corner offer.
						new Handler().post(new Runnable() {
	                        @Override
	                        public void run() {
	                            determineOffersToShow();
	                        }
	                    });
					}
				} else if ((releaseOffersInOrder() && canReleaseOffersInOrder(1)) || !releaseOffersInOrder()) { //There are no offers to auto-release
					// A corner offer is spaced 5 s after the last release's delay. For example, if
					// the last delay was 2.7 and it was released 1 s ago, the delay is 6.7.
					double releaseDelay = remainingReleaseDelay(5.0);
					releaseCornerOffer(releaseDelay);
				}

			} else {
				OffersLog.d(TAG, "Max number of offers to display reached");
			}
		} catch (Throwable fault) {
			OffersLog.e(TAG, "Exception occurred when trying to determine the next offers to show - " + fault);
			fault.printStackTrace();
		}
	}

	private void addViewToActivity(Activity activity)
	{
		// The controller is added as a full-window overlay, which needs it to be a View.
		OffersLog.d(TAG, "addOfferGUIViewToActivity: " + activity.toString(), true,true);

		// Add the view controller's view to the activity window.
		activity.getWindow().addContentView(
				(View) bubbleViewController,new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
	}

	// Collect the ids of the offers released so far.
	private ArrayList<String> releasedOfferIds()
	{
		// Entries without an offer are skipped.
		ArrayList<String> filteredOfferIDs = new ArrayList<String>(releasedOffers.size());
		for (HashMap<String, Object> releasedOfferDetails : releasedOffers) {
			Offer offer = (Offer)releasedOfferDetails.get("offer");
			if (offer != null) {
				String offerID = offer.getId().toString();
				filteredOfferIDs.add(offerID);
			}
		}

		return filteredOfferIDs;
	}

	private void removeBadge() {
		bubbleViewController.removeBadgeNotification();
	}

	private Integer remainingNewOffers() {
		return guiSession.remainingNewOffersToDisplay();
	}

	private boolean hasOfferDataAvailable() {
		return guiSession.offerDataAvailable();
	}

	//------------------------------------------------------------------------------------------
	// Public methods
	//------------------------------------------------------------------------------------------

	public float cornerOffsetScaleFactor() {
		// Config value, or 1.0 (no adjustment) without a config.
		return (offerConfig != null) ? offerConfig.getCornerPositionAdjust().floatValue() : 1.0f;
	}

	// ------------- OfferGui interface -------------------------------------------------------------
	//
	@Override
	public void deactivateUiWithListener(OfferGuiDeactivateListener listener) {
		// A non-null listener marks deactivation as started, and repeat calls only log until
		// onViewControllerCleanupComplete reports completion and clears it.
		if (deactivateListener == null) {
			OffersLog.d(TAG, "deactivateUiWithListener");
			deactivateListener = listener;

			if (broadcastReceiver != null) {
				// Stops broadcasts from reaching this object during teardown.
				broadcastReceiver.unregister();
				broadcastReceiver = null;
			}

			if (bubbleViewController != null) {
				// The remaining steps run in onViewControllerCleanupComplete, as this object is
				// the controller's delegate.
				bubbleViewController.cleanup();
			}
		} else {
			OffersLog.d(TAG, "Offers GUI is already in the process of being deactivated");
		}
	}

	@Override
	public OffersFrameInterval frameInterval() {
		return frameInterval;
	}

	@Override
	public void initialise(OfferConfig config, String theme, OfferGuiSession guiSession, OfferGuiTelemetryHandler telemetryHandler) {
		OffersLog.d(TAG, "initialise");

		// Both checks throw before any state is changed.
		if (guiSession == null) {
			throw new IllegalArgumentException("No GUI session");
		}
		if (telemetryHandler == null) {
			throw new IllegalArgumentException("No telemetry handler");
		}

		// The theme must be active before initialiseProperties, which loads data from it.
		ThemeManager.getInstance().setTheme(theme);
		this.theme = theme;
		this.offerConfig = config;
		this.guiSession = guiSession;
		this.telemetryHandler = telemetryHandler;
		cornerOfferReleased = false;
		// Defaults only; startDrawingOverActivity or a state restore replaces corner and frame
		// interval.
		this.corner = OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
		this.frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;

		this.updateMethod = OffersUpdateMethod.TIMER; // Default is to use timer!

		initialiseProperties();
	}

	@Override
	public boolean isUIActive() {
		// False once cleanup hides the controller, as well as when none exists.
		return (bubbleViewController != null && bubbleViewController.getVisibility() == View.VISIBLE);
	}

	public int maximumNumberOfOffersToDisplay() {
		return (offerConfig != null) ? offerConfig.getNumberOfOffers() : DEFAULT_MAX_OFFERS;
	}

	public int numberOfNewOffersToDisplay() {
		return remainingNewOffers();
	}

	public int numberOfOffersToAutoRelease() {
		return (offerConfig != null) ? offerConfig.getNumberOfOffersAutoReleased() : 0;
	}

	public int numberOfOffersToReleaseFromTheCorner() {
		// Example: a configured value of 0 yields 1, so a tap always releases at least one offer.
		return Math.max((offerConfig != null) ? offerConfig.getNumberOfOffersCornerTap() : DEFAULT_CORNER_OFFERS, 1);
	}

	//----
	public void offerActivated(Intent intent) {
		// When the user activates an offer we wait before determining which offers to show.
		final long delayBeforeRefresh = 2000;
		// The handler is bound to the calling thread's looper, and the refresh runs 2 s later.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() { public void run() { determineOffersToShow(); } }, delayBeforeRefresh);
	}

	//----
	public void offerClosed(Intent intent) {
		// Wait briefly before determining which offers to show.
		final long delayBeforeRefresh = 500;
		final Handler handlerOffersClosed = new Handler();
		handlerOffersClosed.postDelayed(new Runnable() { public void run() { determineOffersToShow(); } }, delayBeforeRefresh);
	}

	//----
	@Override
	public void offerDataUpdatedWithConfig(OfferConfig offerConfig) {
		OffersLog.d(TAG, "offerConfigUpdated");

		if (offerConfig != null) {
			// A null config is ignored, but offers are still re-evaluated below.
			this.offerConfig = offerConfig;
			if (bubbleViewController != null) {
				HashMap<String, Object> properties = new HashMap<String, Object>(2);
				Boolean greyBackground = this.offerConfig.getGreyBackground();
                if (greyBackground != null) {
					properties.put("backgroundLayerEnabled", greyBackground);
				}

				Boolean enableAutoRelease = this.offerConfig.getEnableGreyBackgroundAfterAutoRelease();
				if (enableAutoRelease != null) {
					properties.put("enableGreyBackgroundAfterAutoRelease", enableAutoRelease);
				}

				// Only flags that are set are passed, so the map may be empty.
				bubbleViewController.parseProperties(properties);
			}
		}

		determineOffersToShow();
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		// Without a controller there is no UI to rebuild. Otherwise the UI is torn down and,
		// once the cleanup is complete, restarted with the same corner and frame interval.
		if (bubbleViewController != null) {
			restartActivity = activity;
			// Use the standard deactivation mechanism
			deactivateUiWithListener(null);
		}
	}

	@Override
	public void onPause() {
		if (bubbleViewController != null) {
			((ViewController)bubbleViewController).onPause();
		}
	}

	@Override
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

		// Missing keys read as 0, which maps to each enum's first constant.
		int corner = savedInstanceState.getInt("offerUICorner");
		int frameInterval = savedInstanceState.getInt("offerUIFrameInterval");
		int updateMethod = savedInstanceState.getInt("offerUIUpdateMethod");

		this.corner = OffersCorner.values()[corner];
		this.frameInterval = OffersFrameInterval.values()[frameInterval];
		this.updateMethod = OffersUpdateMethod.values()[updateMethod];

		// After restoring the state, restart the UI
		OffersLog.d(TAG, "Restarting UI after state restore");
		if (bubbleViewController == null) {
			// With no UI yet, drawing starts at once; otherwise it is torn down and redrawn from
			// onViewControllerCleanupComplete.
			startDrawingOverActivity(activity, this.corner, this.frameInterval);
		} else {
			restartActivity = activity;
			deactivateUiWithListener(null);
		}
	}

	@Override
	public void onResume() {
		if (bubbleViewController != null) {
			((ViewController)bubbleViewController).onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

		// Pairs with onRestoreInstanceState's values()[ordinal], so reordering enum constants
		// changes what is restored.
		outState.putInt("offerUICorner", corner.ordinal());
		outState.putInt("offerUIFrameInterval", frameInterval.ordinal());
		outState.putInt("offerUIUpdateMethod", updateMethod.ordinal());
	}

	//------------------------------------------------------------------------------------------
	// ViewControllerDelegate implementation.
	//------------------------------------------------------------------------------------------

	@Override
	public void onViewControllerCleanupComplete() {
		OffersLog.d(TAG, "onViewControllerCleanupComplete");

		// Once the cleanup operation for the bubble view controller is complete,
		// we want to remove it from the view hierarchy, otherwise we end up with more and
		// more view controllers on top of each other when we go in and out of the library.
		ViewParent parent = ((View)bubbleViewController).getParent();
		// Without a parent view group the controller is only hidden and kept.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView((View)bubbleViewController);
			bubbleViewController = null;
		} else {
			bubbleViewController.setVisibility(View.GONE);
		}

		// Resetting these lets the next session release its offers again.
		cornerOfferReleased = false;
		// Clearing these lets the next session release its full counts again.
		releasedOffers.clear();

		if (restartActivity != null) {
			// Use the standard start drawing option again.
			Activity activity = restartActivity;
			restartActivity = null;
			// The old controller's cleanup dropped the theme.
			ThemeManager.getInstance().setTheme(theme);
			// Redraws with the corner and frame interval kept from before the teardown.
			startDrawingOverActivity(activity, this.corner, this.frameInterval);
		} else {
			// Inform the listener that deactivation is complete; a later deactivation starts anew.
			OfferGuiDeactivateListener listener = deactivateListener;
			deactivateListener = null;
			// Reached only when no redraw is pending.
			listener.deactivateUIComplete();
		}
	}

	@Override
	public void pauseDrawing() {
		OffersLog.d(TAG, "pauseDrawing");
		if (bubbleViewController != null) {
			((ViewController)bubbleViewController).setPaused(true);
		}
	}

	/**
	 * Without a config, order is not enforced.
	 */
	public boolean releaseOffersInOrder() {
		return (offerConfig != null) ? offerConfig.getEnforceOrder() : false;
	}

	@Override
	public void removeView() {
	}

	@Override
	public void resumeDrawing() {
		OffersLog.d(TAG, "resumeDrawing");
		if (bubbleViewController != null) {
			((ViewController)bubbleViewController).setPaused(false);
		}
	}

	@Override
	public void setFrameInterval(OffersFrameInterval frameInterval) {
		// Reaches the view controller only on the next startDrawingOverActivity.
		this.frameInterval = frameInterval;
	}

	@Override
	public void setUpdateMethod(OffersUpdateMethod updateMethod) {
		// Only stored, saved and returned here.
		this.updateMethod = updateMethod;
	}

	public void showBadgeNotification(Intent notification) {
		// The offer id comes from the broadcast's "offerid" extra.
		String offerBubbleId = notification.getStringExtra("offerid");
		updateBadge(offerBubbleId);
	}

	/**
	 * Example: with 3 corner offers, two are auto-released with delays 0.5 and 1.6, then the tap
	 * offer gets 2.7. With 1 corner offer, the tap offer gets delay 0.
	 */
	public void showNextOffer(Intent message) {
		OffersLog.d(TAG, "showNextOffer");

		// This is from a corner tap, we want to remove the counter badge.
		removeBadge();

		// Get the number of offers configured to be released from the corner.
		int cornerTaps = numberOfOffersToReleaseFromTheCorner();

		// Do we have offers left to release?
		boolean canDisplayAnotherOffer = true;
		if (releaseOffersInOrder()) { // enforce order is true
			if (canReleaseOffersInOrder(cornerTaps) == false) {
				canDisplayAnotherOffer = false;
			}
		}

		if (canDisplayAnotherOffer) {
			// Allow a new corner offer to be released
			cornerOfferReleased = false;

			double releaseDelay = 0;
			// One of the count is kept for the tap offer released last.
			cornerTaps--;
			if (cornerTaps > 0) {
				releaseDelay = scheduleAutoReleases(cornerTaps); // this will schedule the delay for the auto-release offers
			}
			releaseCornerOffer(releaseDelay); // then schedule 1 tap offer after the auto-release offers
		}
	}

	public float sizeScaleFactor() {
		// Config value, or 1.0 without a config.
		return (offerConfig != null) ? offerConfig.getBubbleSizeAdjust().floatValue() : 1.0f;
	}

	@Override
	public void startDrawingOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval frameInterval) {
		OffersLog.d(TAG, "startDrawingOverActivity");

		// Start listening to all active offers notifications so that we can update the UI.
		broadcastReceiver = new OfferActionReceiver(this, activity.getApplication());

		// These overwrite the values from initialise or a restore.
		this.corner = corner;
		this.frameInterval = frameInterval;

		DeviceUtils.clearCacheData();

		// Use the bubble view controller from the activity's layout if there is one,
		// otherwise create a new one and add it to the window.
		bubbleViewController = findBubbleViewController(activity);
		// Note that if we added the view controller via the layout, we don't need to add it to the activity.
		boolean addViewController = false;

		// Only a created controller is added to the window; one found in the layout already
		// belongs to the view tree.
		if (bubbleViewController == null) {
			bubbleViewController = createBubbleViewController(activity);
			// Not added via layout, will need to add to activity window
			addViewController = true;
		}

		bubbleViewController.setTelemetryHandler(telemetryHandler);
		// Makes cleanup completion come back to onViewControllerCleanupComplete.
		bubbleViewController.setViewControllerDelegate(this);

		BubbleView bubbleView = findBubbleView(activity);
		if (bubbleView != null) {
			bubbleViewController.onBubbleViewAdded(bubbleView);
		} else {
			bubbleViewController.addBubbleViewFromClass(BubbleViewOpenGLImpl.class);
		}

		ViewController vc = (ViewController)bubbleViewController;
		// The frame interval reaches the controller only here.
		vc.setFrameInterval(this.frameInterval);

		if (addViewController) {
			addViewToActivity(activity);
		}

		// Needed even for a controller found in the layout, since an earlier cleanup may have left
		// it GONE.
		bubbleViewController.setVisibility(View.VISIBLE);

		HashMap<String, Object> properties = new HashMap<String, Object>(2);

		if (offerConfig != null) {
			Boolean greyBackground = offerConfig.getGreyBackground();
			if (greyBackground != null) {
				properties.put("backgroundLayerEnabled", greyBackground);
			}

			Boolean enableAutoRelease = offerConfig.getEnableGreyBackgroundAfterAutoRelease();
			if (enableAutoRelease != null) {
				properties.put("enableGreyBackgroundAfterAutoRelease", enableAutoRelease);
			}
		}

		bubbleViewController.parseProperties(properties);

		// Without data yet, offerDataUpdatedWithConfig triggers the first evaluation later;
		// otherwise it runs after 100 ms.
		if (hasOfferDataAvailable()) {
			final long offerDelayStart = 100;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() { public void run() { determineOffersToShow(); } }, offerDelayStart);
		}

		OffersLog.d(TAG, "Finished startDrawingOverActivity");
	}

	@Override
	public OffersUpdateMethod updateMethod() {
		return updateMethod;
	}
}
