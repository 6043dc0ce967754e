/*
 * Describes a single offer as received in the JSON feed, plus image bytes that are attached
 * locally through setBitmapData. Jackson fills the fields through the setters and skips unknown
 * properties. The raw type string is mapped to OfferType on each read. The class is Serializable,
 * so instances can be stored and read back with the same serialVersionUID.
 */
package com.velteno.liboffers.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Date;

import org.codegist.common.lang.ToStringBuilder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Serializable
{
	/**
	 * The decoded form of the type string; OFFER_TYPE_UNKNOWN covers any string not matched in
	 * getOfferType.
	 */
	public enum OfferType
	{
		OFFER_TYPE_UNKNOWN, OFFER_TYPE_HREF, OFFER_TYPE_INTERSTITIAL,
		OFFER_TYPE_GOOGLEPLAY, OFFER_TYPE_AMAZON, OFFER_TYPE_SAMSUNG
	}

	/**
	 * Changing this value makes previously serialized Offer objects unreadable.
	 */
	private static final long serialVersionUID = -3656838681570812185L;

	/**
	 * Four days; public and not final, so defaultExpiryDate picks up any value assigned at run
	 * time.
	 */
	public static Long TTL_MILLIS = 345600000L; // 1000 * 60 * 60 * 24 * 4

	private Long id;
	private String name;
	private String type;
	private String href;
	private String image;
	private String imageName;
	private String targetBundleId;
	private String htmlPackage;
	private Double weightedPriority;
	private Boolean embeddedWebView; // can be NULL
	/**
	 * Encoded image bytes; null until set, and its presence is what readyToDisplay checks.
	 */
	private byte[] bitmapData;

	/**
	 * Returns the current time plus TTL_MILLIS, a new Date on every call.
	 */
	public Date defaultExpiryDate()
	{
		Date expiry = new Date();
		expiry.setTime( expiry.getTime() + TTL_MILLIS );
		return expiry;
	}

	public byte[] getBitmapData()
	{
		return bitmapData;
	}

	public Boolean getEmbeddedWebView()
	{
		return embeddedWebView;
	}

	public String getHref()
	{
		return href;
	}

	public String getHtmlPackage()
	{
		return htmlPackage;
	}

	public Long getId()
	{
		return id;
	}

	public String getImage()
	{
		return image;
	}

	public String getImageName()
	{
		return imageName;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Throws when type is null or empty; the string compare is exact and case-sensitive, so
	 * "weblink" gives OFFER_TYPE_HREF while "Weblink" or "banner" give OFFER_TYPE_UNKNOWN.
	 */
	public OfferType getOfferType()
	{
		if( type == null || type.isEmpty() )
		{
			throw new IllegalStateException( "No offer type set" );
		}

		OfferType realType = OfferType.OFFER_TYPE_UNKNOWN;

		if( type.equals( "weblink" ) )
		{
			realType = OfferType.OFFER_TYPE_HREF;
		}
		else if( type.equals( "interstitial" ) )
		{
			realType = OfferType.OFFER_TYPE_INTERSTITIAL;
		}
		else if( type.equals( "googleplay" ) )
		{
			realType = OfferType.OFFER_TYPE_GOOGLEPLAY;
		}
		else if( type.equals( "amazon" ) )
		{
			realType = OfferType.OFFER_TYPE_AMAZON;
		}
		else if( type.equals( "samsung" ) )
		{
			realType = OfferType.OFFER_TYPE_SAMSUNG;
		}
		return realType;
	}

	/**
	 * Decodes bitmapData afresh on each call and returns null when no bytes are set or, per
	 * BitmapFactory, when they cannot be decoded.
	 */
	public Bitmap getPurgableBitmap()
	{
		Bitmap purgableBitmap = null;
		if( bitmapData != null )
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;

			purgableBitmap = BitmapFactory.decodeByteArray( bitmapData, 0,
				bitmapData.length, options );
		}
		return purgableBitmap;
	}

	public String getTargetBundleId()
	{
		return targetBundleId;
	}

	public String getType()
	{
		return type;
	}

	public Double getWeightedPriority()
	{
		return weightedPriority;
	}

	/**
	 * True as soon as bytes are attached, whether or not they decode into a bitmap.
	 */
	public boolean readyToDisplay()
	{
		return bitmapData != null;
	}

	public void setBitmapData( final byte[] bitmapData )
	{
		this.bitmapData = bitmapData;
	}

	public void setEmbeddedWebView( final Boolean embeddedWebView )
	{
		this.embeddedWebView = embeddedWebView;
	}

	public void setHref( final String href )
	{
		this.href = href;
	}

	public void setHtmlPackage( final String htmlPackage )
	{
		this.htmlPackage = htmlPackage;
	}

	public void setId( final Long id )
	{
		this.id = id;
	}

	public void setImage( final String image )
	{
		this.image = image;
	}

	public void setImageName( final String imageName )
	{
		this.imageName = imageName;
	}

	public void setName( final String name )
	{
		this.name = name;
	}

	public void setTargetBundleId( final String targetBundleId )
	{
		this.targetBundleId = targetBundleId;
	}

	public void setType( final String type )
	{
		this.type = type;
	}

	public void setWeightedPriority( final Double weightedPriority )
	{
		this.weightedPriority = weightedPriority;
	}

	/**
	 * Omits bitmapData and weightedPriority, so logging an offer never prints the image bytes.
	 */
	@Override
	public String toString()
	{
		return new ToStringBuilder( this )
			.append( "name", name ).append( "id", id )
			.append( "bundle", targetBundleId ).append( "href", href )
			.append( "imagename", imageName ).append( "image", image )
			.append( "type", type ).append( "html", htmlPackage )
			.append( "webview", embeddedWebView ).toString();
	}
}
