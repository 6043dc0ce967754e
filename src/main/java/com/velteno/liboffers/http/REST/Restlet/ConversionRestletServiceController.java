/*
 * Sends the conversion-tracking requests over Restlet, and initialiseWithURL must run before any
 * call because it creates the shared ClientResource and remembers the base URL. Setup changes the
 * process-wide Restlet Engine: it adds a Jackson converter and leaves HttpClientHelper as the only
 * client connector. Each event call rebuilds its URL from the base, issues a GET and converts the
 * body to the return type. A ResourceException is logged with the call's ids and rethrown.
 */
package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class ConversionRestletServiceController implements
        ConversionRESTService
{
	private ClientResource clientResource;
	private String baseUrl;

	@Override
	public void initialiseWithURL( final String url )
	{
		// Logs the converters already present, before the Jackson converter below is added.
		Log.d( "ConversionRestletServiceController", "Converters: "
			+ Engine.getInstance().getRegisteredConverters() );

		// Register the Jackson converter and use the Apache HttpClient connector only
		Engine.getInstance().getRegisteredConverters()
			.add( new JacksonConverter() );
		// The Engine is a singleton, so clearing here removes client connectors registered by any
		// other code in the process.
		Engine.getInstance().getRegisteredClients().clear();
		Engine.getInstance().getRegisteredClients()
			.add( new HttpClientHelper( null ) );

		baseUrl = url;
		// One ClientResource is kept and reused, so both event methods must reset its reference
		// before adding segments.
		clientResource = new ClientResource( url );
	}

	/**
	 * Each call sets the shared clientResource back to the initialised URL, then adds its own
	 * segments and query parameters.
	 */
	@Override
	public ConversionResponse startEvent( final String trackingId,
		final String targetBundleId )
	{
		try
		{
			clientResource.setReference( baseUrl );
			clientResource.addSegment( "conversionTracker" );
			clientResource.addSegment( "startEvent" );
			clientResource.addQueryParameter( "trackingId", trackingId );
			clientResource.addQueryParameter( "targetBundleId", targetBundleId );

			// The registered JacksonConverter turns the JSON body into a ConversionResponse; e.g.
			// trackingId "t1" and targetBundleId "b2" request
			// base/conversionTracker/startEvent?trackingId=t1&targetBundleId=b2.
			return clientResource.get( ConversionResponse.class );
		}
		catch( final ResourceException e )
		{
			OffersLog.e( "ConversionRestletServiceController",
				"Failed to start event [" + trackingId + "][" + targetBundleId
					+ "]" );
			// Rethrown after logging so the caller still sees the failure.
			throw e;
		}
	}

	@Override
	public String storeEvent( final String trackingId,
		final String sourceBundleId, final String targetBundleId )
	{
		try
		{
			clientResource.setReference( baseUrl );
			clientResource.addSegment( "conversionTracker" );
			clientResource.addSegment( "storeEvent" );
			clientResource.addQueryParameter( "trackingId", trackingId );
			clientResource.addQueryParameter( "sourceBundleId", sourceBundleId );
			clientResource.addQueryParameter( "targetBundleId", targetBundleId );

			// The body is read as plain text rather than converted through Jackson.
			final String result = clientResource.get( String.class );
			// An empty or absent body yields "" so callers never get null from this method.
			return result == null ? "" : result;
		}
		catch( final ResourceException e )
		{
			OffersLog.e( "ConversionRestletServiceController",
				"Failed to store event [" + trackingId + "][" + sourceBundleId
					+ "][" + targetBundleId + "]" );
			throw e;
		}
	}
}
