/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Response): the outcome of a Graph
 * request.
 */
package com.facebook;

public class Response
{
	private final FacebookRequestError mError;

	Response(FacebookRequestError error)
	{
		mError = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError()
	{
		return mError;
	}
}
