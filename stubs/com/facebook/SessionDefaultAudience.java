/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionDefaultAudience): who sees what
 * is published with new permissions.
 */
package com.facebook;

public enum SessionDefaultAudience
{
	FRIENDS
}
