/*
 * Wraps the feed payload so that Jackson reads it from a top-level "data" property via setData.
 */
package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDataContainer
{
	OfferData data;

	public OfferData getData()
	{
		return data;
	}

	public void setData( final OfferData data )
	{
		this.data = data;
	}
}
