/*
 * Part of the stand-in for the Facebook Android SDK 3.x: the sign-in service's graph, held in
 * memory. It has one local user ("me"), the friends set here (none at first), and what was
 * posted to it, by path.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalGraph
{
	private static final GraphUser sMe = new GraphUser("100000000000001", "Local", "Player");
	private static final List<GraphUser> sFriends = new ArrayList<GraphUser>();
	private static final Map<String, List<Bundle>> sPosts = new HashMap<String, List<Bundle>>();

	private LocalGraph()
	{
	}

	public static synchronized GraphUser getMe()
	{
		return sMe;
	}

	public static synchronized List<GraphUser> getFriends()
	{
		return new ArrayList<GraphUser>(sFriends);
	}

	public static synchronized void setFriends(List<GraphUser> friends)
	{
		sFriends.clear();
		sFriends.addAll(friends);
	}

	/** The parameters of each post to the path, oldest first. */
	public static synchronized List<Bundle> getPosts(String path)
	{
		List<Bundle> posts = sPosts.get(path);
		return posts == null ? new ArrayList<Bundle>() : new ArrayList<Bundle>(posts);
	}

	static synchronized void addPost(String path, Bundle params)
	{
		if (!sPosts.containsKey(path))
			sPosts.put(path, new ArrayList<Bundle>());
		sPosts.get(path).add(new Bundle(params));
	}

	/** Back to the first state: no friends, no posts. */
	public static synchronized void clear()
	{
		sFriends.clear();
		sPosts.clear();
	}
}
