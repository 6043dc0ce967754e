/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.events.AdFailEvent): told
 * to listeners when an ad request failed, possibly because requests came too often (throttled),
 * with the wait before the next request may be made.
 */
package com.rentavik.lib.conveniencelayer.events;

public class AdFailEvent
{
	private final boolean mbThrottled;
	private final long mMinTimeUntilNextRequest;

	public AdFailEvent(boolean bThrottled, long minTimeUntilNextRequest)
	{
		mbThrottled = bThrottled;
		mMinTimeUntilNextRequest = minTimeUntilNextRequest;
	}

	public boolean wasRequestThrottled()
	{
		return mbThrottled;
	}

	// Milliseconds to wait before the next request.
	public long getMinTimeUntilNextRequest()
	{
		return mMinTimeUntilNextRequest;
	}
}
