/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionState): the states a Session
 * goes through.
 */
package com.facebook;

public enum SessionState
{
	/** New, with no token. */
	CREATED,
	/** New, with a token restored from saved state; opening it needs no sign-in. */
	CREATED_TOKEN_LOADED,
	OPENED,
	/** Still open, after new permissions were granted. */
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened()
	{
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed()
	{
		return this == CLOSED;
	}
}
