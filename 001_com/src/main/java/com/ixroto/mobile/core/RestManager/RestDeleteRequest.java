package com.ixroto.mobile.core.RestManager;

/**
 * Rest API request which represents a DELETE request
 */
public class
		RestDeleteRequest
		extends RestRequest
{

	/**
	 * Constructor
	 *
	 * @param messageHeader  Request headers
	 * @param serviceUrl Url to send the request to
	 */
	public RestDeleteRequest( RestHeader messageHeader, String serviceUrl )
	{
		// The fields are inherited from RestRequest and are set only after super() runs.
		super();
		this.messageHeader = messageHeader;
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Constructor
	 *
	 * @param serviceUrl Url to send the request to
	 */
	public RestDeleteRequest( String serviceUrl )
	{
		// call locally to other constructor with default headers
		this( RestRequest.getDefaultHeaders(), serviceUrl );
	}
}
