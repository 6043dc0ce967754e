/*
 * Holds the JSON body of the start-event conversion call; Jackson fills the three ids through the
 * setters, and ignoreUnknown drops extra properties instead of failing the conversion.
 */
package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversionResponse
{
	private String trackingId;

	private String targetId;

	private String sourceId;

	public String getSourceId()
	{
		return sourceId;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public String getTrackingId()
	{
		return trackingId;
	}

	public void setSourceId( final String sourceId )
	{
		this.sourceId = sourceId;
	}

	public void setTargetId( final String targetId )
	{
		this.targetId = targetId;
	}

	public void setTrackingId( final String trackingId )
	{
		this.trackingId = trackingId;
	}
}
