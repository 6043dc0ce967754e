/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Request): a Graph request, answered by
 * the in-memory graph (LocalGraph). "me" gives the local user, "me/friends" the held friends; a
 * POST to "me/scores" or "me/achievements" is stored. Any other request fails, and so does any
 * request without an open session. Requests complete on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;
	private GraphUserCallback mUserCallback;
	private GraphUserListCallback mUserListCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : parameters;
		mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.mUserCallback = callback;
		return request;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
		request.mUserListCallback = callback;
		return request;
	}

	public static void executeBatchAsync(Request... requests)
	{
		for (Request request : requests)
			request.executeAsync();
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				execute();
			}
		});
	}

	/**
	 * In this stub, requests are answered from the in-memory LocalGraph; the SDK instead sends
	 * them to the Graph API over the network. Here only four path and method pairs succeed, and a
	 * missing or closed session fails before any path is looked at.
	 */
	private void execute()
	{
		GraphUser user = null;
		List<GraphUser> users = null;
		String error = null;

		if (mSession == null || !mSession.isOpened())
			error = "An open session is required";
		else if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("me"))
			user = LocalGraph.getMe();
		else if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("me/friends"))
			users = LocalGraph.getFriends();
		else if (mHttpMethod == HttpMethod.POST && (mGraphPath.equals("me/scores") || mGraphPath.equals("me/achievements")))
			LocalGraph.addPost(mGraphPath, mParameters);
		else
			error = "Unsupported request: " + mHttpMethod + " " + mGraphPath;

		Response response = new Response(error == null ? null : new FacebookRequestError(error));
		if (mCallback != null)
			mCallback.onCompleted(response);
		if (mUserCallback != null)
			mUserCallback.onCompleted(user, response);
		if (mUserListCallback != null)
			mUserListCallback.onCompleted(users, response);
	}
}
