/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): a user of the
 * sign-in service's graph, with its id, names and further properties (such as a friend's
 * "score").
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser
{
	private final String mId;
	private final String mFirstName;
	private final String mLastName;
	private final Map<String, Object> mProperties = new HashMap<String, Object>();

	public GraphUser(String id, String firstName, String lastName)
	{
		mId = id;
		mFirstName = firstName;
		mLastName = lastName;
	}

	public String getId()
	{
		return mId;
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public String getLastName()
	{
		return mLastName;
	}

	/** Null when the user has no such property. */
	public Object getProperty(String name)
	{
		return mProperties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		mProperties.put(name, value);
	}
}
