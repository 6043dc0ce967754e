/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): an analytics service.
 * It counts the sessions started and not yet ended, and records the events and the user id it
 * is given, in memory.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static int sOpenSessions = 0;
	private static String sUserId = null;
	private static final List<String> sEvents = new ArrayList<String>();
	private static final List<Map<String, String>> sEventParameters = new ArrayList<Map<String, String>>();

	private FlurryAgent()
	{
	}

	public static synchronized void onStartSession(Context context, String apiKey)
	{
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context)
	{
		if (sOpenSessions > 0)
			sOpenSessions--;
	}

	public static void logEvent(String eventId)
	{
		logEvent(eventId, new HashMap<String, String>());
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters)
	{
		sEvents.add(eventId);
		sEventParameters.add(new HashMap<String, String>(parameters));
	}

	public static synchronized void setUserId(String userId)
	{
		sUserId = userId;
	}

	/** Sessions started and not yet ended. */
	public static synchronized int getOpenSessions()
	{
		return sOpenSessions;
	}

	public static synchronized String getUserId()
	{
		return sUserId;
	}

	/** The names of the events logged, oldest first. */
	public static synchronized List<String> getEvents()
	{
		return new ArrayList<String>(sEvents);
	}

	/** The parameters of the index-th event logged (empty when it had none). */
	public static synchronized Map<String, String> getEventParameters(int index)
	{
		return new HashMap<String, String>(sEventParameters.get(index));
	}
}
