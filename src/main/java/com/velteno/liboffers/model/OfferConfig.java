/*
 * Holds the per-game display and telemetry settings that arrive in the JSON feed alongside the
 * offers. Jackson fills the fields through the setters and ignores unknown properties, so any
 * field missing from the JSON stays null. Two fields are stored as raw strings and decoded on
 * read. rotationAlgorithm is matched to RotationAlgorithm by exact name. telemetryStreams is
 * checked for single-character flags that turn telemetry streams on. Being Serializable, a config
 * can be stored and later checked against defaultExpiryDate.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.Date;

import org.codegist.common.lang.ToStringBuilder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferConfig implements Serializable
{
	/**
	 * UNKNOWN stands for a null rotation string or any string that matches none of the other four
	 * names.
	 */
	public enum RotationAlgorithm
	{
		UNKNOWN, ORDERED_LIST, ROUND_ROBIN, COMPLETELY_RANDOM, WEIGHTED_RANDOM
	}

	/**
	 * Changing this value makes previously serialized OfferConfig objects unreadable.
	 */
	private static final long serialVersionUID = -4659459355130365769L;

	/**
	 * Four hours; public and not final, so defaultExpiryDate uses whatever value it holds at call
	 * time.
	 */
	public static Long TTL_MILLIS = 14400000L; // 1000 * 60 * 60 * 4

	private String gameName;
	private Boolean enforceOrder;
	private Integer numberOfOffersAutoReleased;
	private Integer numberOfOffersCornerTap;
	private Integer numberOfOffers;
	private String countryCode;
	/**
	 * A string of single-character flags read by the telemetryStreams* methods; order and
	 * repetition make no difference.
	 */
	private String telemetryStreams;
	private Integer telemetryThrottle;
	private Boolean greyBackground;
	private Boolean enableGreyBackgroundAfterAutoRelease;
	private String latestVersion;
	private Integer firstOfferWait;
	private String googleAccount;
	private Boolean disableEmbeddedAppStore;
	private Double bubbleSizeAdjust;
	private Double cornerPositionAdjust;
	/**
	 * Kept as the raw JSON string; getDecodedRotationAlgorithm maps it to the enum.
	 */
	private String rotationAlgorithm;

	/**
	 * A null stream string counts as no streams enabled; any string containing the character
	 * counts as enabled, e.g. "ov" enables conversion and page views but not Google events.
	 */
	private boolean hasTelemetryStream( final String character )
	{
		return telemetryStreams != null ? telemetryStreams.contains( character )
			: false;
	}

	/**
	 * Returns the current time plus TTL_MILLIS as a new Date on each call.
	 */
	public Date defaultExpiryDate()
	{
		Date expiry = new Date();
		expiry.setTime( expiry.getTime() + TTL_MILLIS );
		return expiry;
	}

	public Double getBubbleSizeAdjust()
	{
		return bubbleSizeAdjust;
	}

	public Double getCornerPositionAdjust()
	{
		return cornerPositionAdjust;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	/**
	 * Compares by exact, case-sensitive name, so "ROUND_ROBIN" gives ROUND_ROBIN while
	 * "round_robin", null or an unlisted name give UNKNOWN.
	 */
	public RotationAlgorithm getDecodedRotationAlgorithm()
	{
		return rotationAlgorithm == null ? RotationAlgorithm.UNKNOWN
			: rotationAlgorithm.equals( "ORDERED_LIST" ) ? RotationAlgorithm.ORDERED_LIST
				: rotationAlgorithm.equals( "ROUND_ROBIN" ) ? RotationAlgorithm.ROUND_ROBIN
					: rotationAlgorithm.equals( "COMPLETELY_RANDOM" ) ? RotationAlgorithm.COMPLETELY_RANDOM
						: rotationAlgorithm.equals( "WEIGHTED_RANDOM" ) ? RotationAlgorithm.WEIGHTED_RANDOM
							: RotationAlgorithm.UNKNOWN;
	}

	public Boolean getDisableEmbeddedAppStore()
	{
		return disableEmbeddedAppStore;
	}

	public Boolean getEnableGreyBackgroundAfterAutoRelease()
	{
		return enableGreyBackgroundAfterAutoRelease;
	}

	public Boolean getEnforceOrder()
	{
		return enforceOrder;
	}

	public Integer getFirstOfferWait()
	{
		return firstOfferWait;
	}

	public String getGameName()
	{
		return gameName;
	}

	public String getGoogleAccount()
	{
		return googleAccount;
	}

	public Boolean getGreyBackground()
	{
		return greyBackground;
	}

	public String getLatestVersion()
	{
		return latestVersion;
	}

	public Integer getNumberOfOffers()
	{
		return numberOfOffers;
	}

	public Integer getNumberOfOffersAutoReleased()
	{
		return numberOfOffersAutoReleased;
	}

	public Integer getNumberOfOffersCornerTap()
	{
		return numberOfOffersCornerTap;
	}

	public String getRotationAlgorithm()
	{
		return rotationAlgorithm;
	}

	public String getTelemetryStreams()
	{
		return telemetryStreams;
	}

	public Integer getTelemetryThrottle()
	{
		return telemetryThrottle;
	}

	public void setBubbleSizeAdjust( final Double bubbleSizeAdjust )
	{
		this.bubbleSizeAdjust = bubbleSizeAdjust;
	}

	public void setCornerPositionAdjust( final Double cornerPositionAdjust )
	{
		this.cornerPositionAdjust = cornerPositionAdjust;
	}

	public void setCountryCode( final String countryCode )
	{
		this.countryCode = countryCode;
	}

	public void setDisableEmbeddedAppStore(
		final Boolean disableEmbeddedAppStore )
	{
		this.disableEmbeddedAppStore = disableEmbeddedAppStore;
	}

	public void setEnableGreyBackgroundAfterAutoRelease(
		final Boolean enableGreyBackgroundAfterAutoRelease )
	{
		this.enableGreyBackgroundAfterAutoRelease = enableGreyBackgroundAfterAutoRelease;
	}

	public void setEnforceOrder( final Boolean enforceOrder )
	{
		this.enforceOrder = enforceOrder;
	}

	public void setFirstOfferWait( final Integer firstOfferWait )
	{
		this.firstOfferWait = firstOfferWait;
	}

	public void setGameName( final String gameName )
	{
		this.gameName = gameName;
	}

	public void setGoogleAccount( final String googleAccount )
	{
		this.googleAccount = googleAccount;
	}

	public void setGreyBackground( final Boolean greyBackground )
	{
		this.greyBackground = greyBackground;
	}

	public void setLatestVersion( final String latestVersion )
	{
		this.latestVersion = latestVersion;
	}

	public void setNumberOfOffers( final Integer numberOfOffers )
	{
		this.numberOfOffers = numberOfOffers;
	}

	public void setNumberOfOffersAutoReleased(
		final Integer numberOfOffersAutoReleased )
	{
		this.numberOfOffersAutoReleased = numberOfOffersAutoReleased;
	}

	public void setNumberOfOffersCornerTap(
		final Integer numberOfOffersCornerTap )
	{
		this.numberOfOffersCornerTap = numberOfOffersCornerTap;
	}

	public void setRotationAlgorithm( final String rotationAlgorithm )
	{
		this.rotationAlgorithm = rotationAlgorithm;
	}

	public void setTelemetryStreams( final String telemetryStreams )
	{
		this.telemetryStreams = telemetryStreams;
	}

	public void setTelemetryThrottle( final Integer telemetryThrottle )
	{
		this.telemetryThrottle = telemetryThrottle;
	}

	/**
	 * The "o" flag controls conversion telemetry.
	 */
	public boolean telemetryStreamsConversionEnabled()
	{
		return hasTelemetryStream( "o" );
	}

	/**
	 * The "e" flag controls Google events telemetry.
	 */
	public boolean telemetryStreamsGoogleEventsEnabled()
	{
		return hasTelemetryStream( "e" );
	}

	/**
	 * The "v" flag controls Google page view telemetry.
	 */
	public boolean telemetryStreamsGooglePageViewsEnabled()
	{
		return hasTelemetryStream( "v" );
	}

	/**
	 * Uses short labels for each field so that the whole config fits on a single log line.
	 */
	@Override
	public String toString()
	{
		return new ToStringBuilder( this )
			.append( "name", gameName ).append( "order", enforceOrder )
			.append( "autoRel", numberOfOffersAutoReleased )
			.append( "cornTap", numberOfOffersCornerTap )
			.append( "numOffs", numberOfOffers )
			.append( "country", countryCode )
			.append( "telem", telemetryStreams )
			.append( "grey", greyBackground )
			.append( "greyAR", enableGreyBackgroundAfterAutoRelease )
			.append( "latVer", latestVersion )
			.append( "offWait", firstOfferWait )
			.append( "google", googleAccount )
			.append( "disEmbed", disableEmbeddedAppStore )
			.append( "bubSiz", bubbleSizeAdjust )
			.append( "corner", cornerPositionAdjust )
			.append( "rotation", rotationAlgorithm ).toString();
	}
}
