/*
 * Holds headers and URL for a DELETE; the URL-only constructor uses RestRequest's default headers.
 */
package com.ixroto.mobile.core.RestManager;

public class RestDeleteRequest extends RestRequest{

	public RestDeleteRequest(RestHeader messageHeader,
			String servicename) {
		this.messageHeader = messageHeader;
		this.serviceUrl = servicename;
	}

	public RestDeleteRequest(String serviceUrl) {
		this(getDefaultHeaders(), serviceUrl);
	}

}
