package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * This class provides PUT request for REST requests.
 *
 */
public class RestPutRequest extends RestRequest{
    
    /**
     * if message has body, this is the json object that contains the body.
     */
    private JSONObject messageBody;

    /**
     * messageBody may be null. RestManager then sends the PUT with no entity and does not set the
     * handler's requestBody.
     */
    public RestPutRequest(RestHeader messageHeader,
            JSONObject messageBody, String serviceUrl) {
        super();
        this.messageHeader = messageHeader;
        this.messageBody = messageBody;
        this.serviceUrl = serviceUrl;
    }

    /**
     * Creates the request with the default headers.
     */
    public RestPutRequest(JSONObject messageBody, String serviceUrl) {
    	// Default headers are built now, so they carry the Config values as they stand at
    	// construction time.
    	this(getDefaultHeaders(), messageBody, serviceUrl);
    }

	public JSONObject getMessageBody() {
    	return messageBody;
    }
}
