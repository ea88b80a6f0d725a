/*
 * Holds headers, query parameters and URL for a GET; RestManager appends the parameters to the URL
 * as a URL-encoded query string.
 */
package com.ixroto.mobile.core.RestManager;

public class RestGetRequest extends RestRequest {

	private RestRequestHttpParameters Param;

	public RestGetRequest(RestHeader messageHeader,
			RestRequestHttpParameters param, String serviceUrl) {
		this.messageHeader = messageHeader;
		this.Param = param;
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Default headers here carry no Content-Type.
	 */
	public RestGetRequest(RestRequestHttpParameters param, String serviceUrl) {
		this(getDefaultHeaders(), param, serviceUrl);
	}

	public RestRequestHttpParameters getHttpParameters() {
		return this.Param;
	}

}
