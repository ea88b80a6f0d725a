/*
 * Holds one POST: headers, an optional JSON body and the target URL, which RestManager.execute
 * turns into an Apache HttpPost. The short constructor takes its headers from getDefaultHeaders,
 * which reads Config when the request is built.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;

import org.json.JSONObject;

public class RestPostRequest extends RestRequest {
	
	private JSONObject messageBody;
	
	private static final String TAG = "RestManager.RestPostRequest";

	public RestPostRequest(RestHeader messageHeader, JSONObject messageBody, String serviceUrl) {
		
		super();
		
		this.messageHeader = messageHeader;
		// A null body is allowed; RestManager then sends the POST without an entity.
		this.messageBody = messageBody;
		this.serviceUrl = serviceUrl;

		LogManager.log(LogLevel.INFO, TAG, "constructor() :: Method call with header");
	}
	
	public RestPostRequest(JSONObject messageBody, String serviceUrl) {
		
		this(RestPostRequest.getDefaultHeaders(), messageBody, serviceUrl);
		
		LogManager.log(LogLevel.INFO, TAG, "constructor() :: Method call with default header");
	} 
	
	public JSONObject getMessageBody() {
		return messageBody;
	}
}
