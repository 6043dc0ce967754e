/*
 * Pairs the offer list with its OfferConfig; both start as empty objects, so a freshly built
 * instance, or JSON lacking either property, never has null there unless a setter passes null.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferData implements Serializable
{
	private static final long serialVersionUID = -4897836351923843982L;

	private List<Offer> offers = new ArrayList<Offer>();
	private OfferConfig offerConfig = new OfferConfig();

	public OfferConfig getOfferConfig()
	{
		return offerConfig;
	}

	public List<Offer> getOffers()
	{
		return offers;
	}

	public void setOfferConfig( final OfferConfig offerConfig )
	{
		this.offerConfig = offerConfig;
	}

	public void setOffers( final List<Offer> offers )
	{
		this.offers = offers;
	}

	@Override
	public String toString()
	{
		// Prints "offers: none" for a null or empty list, and uses a carriage return to separate
		// the config from the offers.
		return offers == null || offers.size() == 0 ? "offerConfig: "
			+ offerConfig.toString() + "\roffers: none" : "offerConfig: "
			+ offerConfig.toString() + "\roffers: "
			+ Arrays.toString( offers.toArray() );
	}
}
