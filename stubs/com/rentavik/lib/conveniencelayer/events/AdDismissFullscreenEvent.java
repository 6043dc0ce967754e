/*
 * Stand-in for the rentavik ad SDK
 * (com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent): told to listeners when a
 * full-screen ad has been closed.
 */
package com.rentavik.lib.conveniencelayer.events;

public class AdDismissFullscreenEvent
{
}
