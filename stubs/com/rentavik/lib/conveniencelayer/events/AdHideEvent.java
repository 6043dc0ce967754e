/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.events.AdHideEvent): told
 * to listeners when an ad has been hidden.
 */
package com.rentavik.lib.conveniencelayer.events;

public class AdHideEvent
{
}
