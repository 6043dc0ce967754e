/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException): the error that
 * the sign-in service's dialogs report.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
