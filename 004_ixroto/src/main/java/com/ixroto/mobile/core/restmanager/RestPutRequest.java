package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.json.JSONObject;

/**
 * This class serves RestRequest requests for HTTP PUT method with URL suffix information.
 * 
 */
public class RestPutRequest extends RestRequest {
    /* private fields */
    private static final String TAG = "RestManager.RestPutRequest";

    /**
     * The body may be null. RestManager then sends no Content-Type header and no entity.
     */
    private JSONObject messageBody;

    /**
     * Constructor for RestRequest for HTTP PUT method.
     * 
     * @param messageHeader
     *        Message header for request message
     * @param messageBody
     *        Message body for request message
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestPutRequest ( final RestHeader messageHeader , final JSONObject messageBody , final String serviceUrlSuffix ) {

        // The references are stored as given. RestManager serializes the body in execute, so
        // changes made before that are sent.
        this.messageHeader = messageHeader;
        this.messageBody = messageBody;
        this.serviceUrlSuffix = serviceUrlSuffix;
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with header" );
    }

    /**
     * Constructor for RestRequest for HTTP PUT method. Request with default header.
     * 
     * @param messageBody
     *        Message body for request message
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestPutRequest ( final JSONObject messageBody , final String serviceUrlSuffix ) {
        // Uses the headers from getDefaultHeaders and otherwise matches the three-argument
        // constructor.
        this ( getDefaultHeaders () , messageBody , serviceUrlSuffix );
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with default header" );
    }

    /**
     * Returns JSON Object that represents the message body of rest put request.
     * 
     * @return JSON Object that represents the message body of rest put request.
     */
    public JSONObject getMessageBody () {

        // Returns the stored object, not a copy.
        return messageBody;
    }
}
