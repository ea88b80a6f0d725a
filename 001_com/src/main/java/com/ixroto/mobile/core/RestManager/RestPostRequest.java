package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * This class provides POST request for REST requests.
 *
 */
public class RestPostRequest extends RestRequest{
    
    /**
     * if request has message body, this is the json object to send with request.
     */
    private JSONObject messageBody;

    /**
     * messageBody may be null. RestManager then sends the POST with no entity and no extra
     * Content-Type header.
     */
    public RestPostRequest(RestHeader messageHeader, JSONObject messageBody,
            String serviceUrl) {
        super();
        this.messageHeader = messageHeader;
        this.messageBody = messageBody;
        this.serviceUrl = serviceUrl;
    }

    /**
     * Creates the request with the default headers.
     */
    public RestPostRequest(JSONObject messageBody, String serviceUrl) {
    	// Default headers are built now, so they carry the Config values as they stand at
    	// construction time.
    	this(getDefaultHeaders(), messageBody, serviceUrl);
    }

	public JSONObject getMessageBody() {
    	return messageBody;
    }
}
