package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * This is a class to represent RestPutRequest, Value Object
 */
public class RestPutRequest extends RestRequest {

	/** Message body */
	protected JSONObject messageBody;

	/**
	 * Constructor PutRequest
	 * 
	 * @param messageHeader
	 *            - the http header as key value pair
	 * @param bodyObj
	 *            - the body of the request as an JSONObject
	 * @param serviceUrl the service url
	 */
	public RestPutRequest(RestHeader messageHeader, JSONObject bodyObj,
			String serviceUrl) {
		this.messageHeader = messageHeader;
		// May be null, in which case RestManager sends no body.
		this.messageBody = bodyObj;
		this.serviceUrl = serviceUrl;
	}

	public RestPutRequest(JSONObject bodyObj,
			String serviceUrl) {
		this(getDefaultHeaders(), bodyObj, serviceUrl);
	}

	public JSONObject getMessageBody() {
		return messageBody;
	}

	/**
	 * A static method, so it hides RestRequest.getDefaultHeaders rather than overriding it. The
	 * this() calls here and in RestPostRequest bind to this version, which adds Content-Type to
	 * the base set.
	 */
	protected static RestHeader getDefaultHeaders() {
		RestHeader defaultHeaders = RestRequest.getDefaultHeaders();
		defaultHeaders.addHeaderItem("Content-Type", "application/json");		
		return defaultHeaders;
	}

}
