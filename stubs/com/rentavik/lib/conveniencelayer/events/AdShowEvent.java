/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.events.AdShowEvent): told
 * to listeners when an ad has been shown.
 */
package com.rentavik.lib.conveniencelayer.events;

public class AdShowEvent
{
}
