/*
 * Downloads the offer feed over Restlet, and initialiseWithURL must run first to set up the engine
 * and the shared ClientResource. Setup adds a Jackson converter to the process-wide Engine, leaves
 * HttpClientHelper as the only client connector, logs the connectors and stores the base URL.
 * downloadOfferData rebuilds the URL from that base, puts the caller's values into x-crystal-*
 * HTTP headers and converts the GET response to an OfferDataContainer. It either returns a
 * non-null result or throws.
 */
package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;

import java.util.List;

import org.restlet.engine.ConnectorHelper;
import org.restlet.engine.Engine;
import org.restlet.engine.header.Header;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.restlet.util.Series;

public class OfferDataRestletServiceController implements
        OfferDataRESTService
{
	private ClientResource clientResource;
	private String baseUrl;

	@Override
	public OfferDataContainer downloadOfferData( final String uname,
		final String userid, final String bundleid, final String countrycode,
		final String screensize, final String sdk, final String storetype )
	{
		// Declared outside the try so it can be logged and null-checked after the request.
		OfferDataContainer result = null;

		try
		{
			// Starts again from the initialised URL, so repeated calls do not stack segments.
			clientResource.setReference( baseUrl );
			clientResource.addSegment( "offers" );
			clientResource.addSegment( "offersfeed" );

			// Restlet keeps extra HTTP headers in this request attribute; the Series is stored on
			// the shared resource, so later calls find and reuse it.
			Series<Header> headers = (Series<Header>) clientResource
				.getRequestAttributes().get( "org.restlet.http.headers" );

			if( headers == null )
			{
				headers = new Series( Header.class );
				clientResource.getRequestAttributes().put(
					"org.restlet.http.headers", headers );
			}

			// Series.set replaces the value of an existing header with that name, so repeated
			// calls do not add duplicates.
			headers.set( "x-crystal-uname", uname );
			headers.set( "x-crystal-userid", userid );
			headers.set( "x-crystal-bundleid", bundleid );
			// The country code header is optional and is left out of the request when the argument
			// is null.
			if( countrycode != null )
			{
				headers.set( "x-crystal-countrycode", countrycode );
			}
			headers.set( "x-crystal-screensize", screensize );
			headers.set( "x-crystal-sdk", sdk );
			headers.set( "x-crystal-storetype", storetype );

			Log.d( "OfferDataRestletServiceController", "Requesting offer data" );
			result = clientResource.get( OfferDataContainer.class );
		}
		catch( final ResourceException e )
		{
			Log.e( "OfferDataRestletServiceController",
				"Failed to download offer: " + e.getLocalizedMessage() );
			// Rethrown after logging so the caller sees the transport or HTTP failure.
			throw e;
		}

		Log.d( "OfferDataRestletServiceController", "Data: " + result );

		// A null result from get means no container came out of the body; turning it into an
		// exception guarantees callers a non-null return.
		if( result == null )
		{
			throw new IllegalStateException(
				"Failed to convert downloaded offer data to JSON representation" );
		}

		return result;
	}

	@Override
	public void initialiseWithURL( final String url )
	{
		Log.d( "OfferDataRestletServiceController",
			"initialising Restlet with URL: " + url );
		Log.d( "OfferDataRestletServiceController", "Converters: "
			+ Engine.getInstance().getRegisteredConverters() );

		// Add JacksonConverter
		Engine.getInstance().getRegisteredConverters()
			.add( new JacksonConverter() );

		// Engine is a singleton, so this clear affects client connectors used by any Restlet code
		// in the process.
		Engine.getInstance().getRegisteredClients().clear();

		Engine.getInstance().getRegisteredClients()
			.add( new HttpClientHelper( null ) );

		registerForHTTPS();

		baseUrl = url;
		clientResource = new ClientResource( url );

		// Logs the retry settings the new ClientResource starts with.
		Log.d( "OfferDataRestletServiceController",
			"Retry attempts:'" + clientResource.getRetryAttempts() );
		Log.d( "OfferDataRestletServiceController",
			"Retry delay:'" + clientResource.getRetryDelay() );
	}

	/**
	 * Logs how many client connectors the Engine holds and each one's class and protocols; called
	 * after initialiseWithURL has replaced the list, it reports that setup.
	 */
	@SuppressWarnings( "unchecked" )
	public void registerForHTTPS()
	{
		List clients = Engine.getInstance().getRegisteredClients();
		Log.d( "OfferDataRestletServiceController", "Connectors - "
			+ clients.size() );
		for( ConnectorHelper clientConnectorHelper : (List<ConnectorHelper>) clients )
		{
			Log.d( "OfferDataRestletServiceController", "Connector = "
				+ clientConnectorHelper.getClass() );
			Log.d( "OfferDataRestletServiceController", "protocols = "
				+ clientConnectorHelper.getProtocols() );
		}
	}
}
