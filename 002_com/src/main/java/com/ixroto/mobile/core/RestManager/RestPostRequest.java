/*
 * POST request reusing RestPutRequest's body and URL; the short constructor takes its headers, the
 * common defaults plus JSON Content-Type.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

public class RestPostRequest extends RestPutRequest {

	public RestPostRequest(RestHeader messageHeader, JSONObject bodyObj,
			String requiredUrl) {
		super(messageHeader, bodyObj, requiredUrl);
	}

	public RestPostRequest(JSONObject bodyObj,
			String requiredUrl) {
		this(getDefaultHeaders(), bodyObj, requiredUrl);
	}
	
}
