/*
 * Holds a GET request's header, HTTP parameters and service URL; the header and URL go into fields
 * inherited from RestRequest, and the parameters into this class.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

public class RestGetRequest extends RestRequest {
	private RestRequestHttpParameters httpParameters;
	private static final String TAG = "RestManager.RestGetRequest";
    public RestGetRequest(RestHeader messageHeader, RestRequestHttpParameters httpParameters, String serviceUrl) {
		this.messageHeader = messageHeader;
		this.httpParameters = httpParameters;
		this.serviceUrl = serviceUrl;
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with header");
	}

	public RestGetRequest(RestRequestHttpParameters httpParameters, String serviceUrl) {
		// Uses the base class's default headers; the parameters object is stored as given and
		// returned unchanged by getHttpParameters().
		this(getDefaultHeaders(), httpParameters, serviceUrl);
		LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: Method call with default header");
	}

	public RestRequestHttpParameters getHttpParameters() {
		return httpParameters;
	}

}
