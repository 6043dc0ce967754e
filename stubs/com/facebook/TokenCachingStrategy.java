/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.TokenCachingStrategy): the type of
 * Session.restoreSession's token cache argument. Sessions here keep their token only in the
 * saved-state Bundle, so no cache is ever given.
 */
package com.facebook;

public abstract class TokenCachingStrategy
{
}
