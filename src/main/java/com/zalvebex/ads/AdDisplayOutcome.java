/*
 * Holds the result of one ad display: an ordered list of timed, named events, plus the start time,
 * an optional offer and the adapter used. Queries scan that list by event name. findEvent picks
 * the n-th match, and the did* methods derive yes/no answers from which names are present.
 * Equality and hashing depend on the events alone.
 */
package com.zalvebex.ads;

import com.zalvebex.data.Offer;

import java.util.ArrayList;
import java.util.Collections;

public class AdDisplayOutcome {

    /**
     * One named step of a display with its time, an optional error and an optional integer
     * context; equals and hashCode use only time and name, so events that differ only in error or
     * context are equal.
     */
    public static class Event {
        public final float time;
        public final String event;
        public final AdDisplayError error;
        public final Integer context;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Event{");
            sb.append("time=").append(time);
            sb.append(", event='").append(event).append('\'');
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Event event1 = (Event) o;

            return Float.compare(event1.time, time) == 0 && event.equals(event1.event);

        }

        @Override
        public int hashCode() {
            int result = (time != +0.0f ? Float.floatToIntBits(time) : 0);
            result = 31 * result + event.hashCode();
            return result;
        }

        public Event(float time, String event) {
            this(time, event, null, null);
        }

        public Event(float time, String event, AdDisplayError error) {
			this(time, event, error, null);
		}

        public Event(float time, String event, AdDisplayError error, Integer context) {
            this.time = time;
            this.event = event;
            this.error = error;
            this.context = context;
        }
    }

	public final ArrayList<Event> events;
	private final Offer offer;
	private final long startTime;

	private final AdAdapter adAdapter;

	public AdDisplayOutcome(final long startTime, final Event... events) {
		this(startTime, null, null, events);
	}

	/**
	 * Copies the varargs events into a new list.
	 */
	public AdDisplayOutcome(final long startTime, final Offer offer, final AdAdapter adAdapter, final Event... events) {
		final ArrayList<Event> eventArrayList = new ArrayList<Event>();
		Collections.addAll(eventArrayList, events);

		this.events = eventArrayList;
		this.adAdapter = adAdapter;
		this.offer = offer;
		this.startTime = startTime;
	}

	/**
	 * Keeps the caller's list itself, not a copy; AdDisplayRequest passes its live event list, so
	 * events it records after finishing also show up in this outcome.
	 */
	public AdDisplayOutcome(final long startTime, final Offer offer, final AdAdapter adAdapter, final ArrayList<Event> events) {
		this.adAdapter = adAdapter;
		this.events = events;
		this.offer = offer;
		this.startTime = startTime;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final AdDisplayOutcome that = (AdDisplayOutcome) o;

		// Start time, offer and adapter are ignored, so two outcomes with equal event lists are
		// equal.
		return events.equals(that.events);
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("AdDisplayOutcome{");
		sb.append("events=[");

		for ( final Event event : events ) {
			sb.append("\t").append(event.toString()).append(",\n");
		}

		sb.append("]}");

		return sb.toString();
	}

	private Event findEvent(final String name) {
		return findEvent(name, 0);
	}

	/**
	 * occurrence is zero-based among events with this name: for events [a, b, a], occurrence 1 of
	 * a returns the third entry. Returns null when there are fewer matches than that.
	 */
	private Event findEvent(final String name, final int occurrence) {
		int counter = 0;
		for ( final Event event : events ) {
			if ( event.event.equals(name) ) {
				if ( counter == occurrence ) {
					return event;
				} else {
					counter++;
				}
			}
		}

		return null;
	}

	public Long getEventTimestamp(final String name) {
		return getEventTimestamp(name, 0);
	}

	public Long getEventTimestamp(final String name, final int occurrence) {
		final Event event = findEvent(name, occurrence);
		// The float time is cast to long, dropping any fraction, so 1500.7 becomes 1500.
		return event == null ? null : (long) event.time;
	}

	public int getEventCount(final String name) {
		int occurrences = 0;
		for ( final Event event : events ) {
			if ( event.event.equals(name) ) {
				occurrences++;
			}
		}
		return occurrences;
	}

	/**
	 * Returns -1 both when the event is absent and when it carries no context.
	 */
	public int getEventContext(final String eventName, final int occurrence) {
		final Event event = findEvent(eventName, occurrence);

		if ( event == null || event.context == null ) {
			return -1;
		} else {
			return event.context;
		}
	}

	// Convenience methods

	public AdDisplayError getDisplayError() {
		final Event event = findEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY);

		return event != null ? event.error : null;
	}

	private boolean hasEvent(String event) {
		return findEvent(event) != null;
	}

	@Override
	public int hashCode() {
		return events.hashCode();
	}

	public boolean didShowAd() {
		// An aborted or skipped display still counts as shown; only a failure or a rejected
		// pre-roll makes this false.
		return !hasEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY) && !hasEvent(AdDisplayRequest.PREROLL_REJECTED);
	}

	public boolean didAbortAd() {
		return hasEvent(AdDisplayRequest.AD_ABORTED);
	}

	public boolean didEarnReward() {
		return !hasEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY) && hasEvent(AdDisplayRequest.REWARD_EARNED);
	}

	public boolean didCompleteAd() {
		// Unless the display failed, it counts as complete when ad_completed was recorded or no
		// ad_skipped was. An outcome holding only started and ad_closed gives true, while one with
		// ad_skipped and no ad_completed gives false.
		return !hasEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY) && (hasEvent(AdDisplayRequest.AD_COMPLETED) || !hasEvent(AdDisplayRequest.AD_SKIPPED));
	}

	public boolean didClickAd() {
		return hasEvent(AdDisplayRequest.AD_CLICKED);
	}

	/**
	 * The adapter-based getters return null when the outcome was built without an adapter, as
	 * AdDisplayHandler's no-adapter failure outcome is.
	 */
	public Integer getAdapterId() {
		return adAdapter == null ? null : adAdapter.getID();
	}

	public Integer getAdapterMediaType() {
		return adAdapter == null ? null : adAdapter.getMediaType();
	}

	public Integer getAssetId() {
		return adAdapter != null ? adAdapter.getCampaignId() : null;
	}

	Integer getCampaignId() {
		return adAdapter != null ? adAdapter.getCampaignId() : null;
	}

	public AdDisplayError getError() {
		final Event event = findEvent(AdDisplayRequest.AD_FAILED_TO_DISPLAY);

		return event != null ? event.error : null;
	}

	public Offer getOffer() {
		return offer;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean wasVideoAd() {
		return adAdapter != null && adAdapter.isVideo();
	}
}
