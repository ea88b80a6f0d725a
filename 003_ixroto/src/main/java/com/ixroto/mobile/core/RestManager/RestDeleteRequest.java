/*
 * Builds a DELETE request by storing a header and a service URL in the fields inherited from
 * RestRequest.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/** This class will be used to send delete http request to server */
public class RestDeleteRequest extends RestRequest {
	private static final String TAG = "RestManager.RestDeleteRequest";
    public RestDeleteRequest(RestHeader messageHeader, String serviceUrl) {
		this.messageHeader = messageHeader;
		this.serviceUrl = serviceUrl;
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with header");
	}

	public RestDeleteRequest(String serviceUrl) {
		// Passes the base class's default headers to the main constructor, so this path writes
		// both log lines.
		this(getDefaultHeaders(), serviceUrl);
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with default header");
	}

}
