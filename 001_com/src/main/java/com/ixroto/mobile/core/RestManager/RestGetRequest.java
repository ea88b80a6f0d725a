package com.ixroto.mobile.core.RestManager;

/**
 * Implementation of a get request
 */
public class
		RestGetRequest
		extends RestRequest
{
	// Variables
	private RestRequestHttpParameters httpParameters;

	/**
	 * Constructor
	 *
	 * @param messageHeader  Message header
	 * @param httpParameters Request parameters
	 * @param serviceUrl     The full URL for the request
	 */
	public RestGetRequest(
			RestHeader messageHeader, RestRequestHttpParameters httpParameters, String serviceUrl
	)
	{

		// Headers and URL are stored in inherited fields. httpParameters is kept only here, so
		// subclasses of RestRequest without it do not carry parameters.
		super();

		this.messageHeader = messageHeader;
		this.httpParameters = httpParameters;
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Constructor for convenience without headers. Default headers will be used
	 *
	 * @param httpParameters Request parameters
	 * @param serviceUrl     The full URL for the request
	 */
	public RestGetRequest( RestRequestHttpParameters httpParameters, String serviceUrl )
	{

		// call locally to other constructor with default headers
		this( RestRequest.getDefaultHeaders(), httpParameters, serviceUrl );
	}

	/**
	 * Application (URL encoded) parameter placed upon url
	 *
	 * @return RestRequestHttpParameters
	 */
	public RestRequestHttpParameters getHttpParameters()
	{

		// This returns the object passed to the constructor. It is not copied, so later changes to
		// it are visible here.
		return httpParameters;
	}
}
