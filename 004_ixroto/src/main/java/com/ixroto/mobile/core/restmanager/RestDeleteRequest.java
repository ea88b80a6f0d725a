package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * This class serves RestRequest requests for HTTP DELETE method with URL suffix information.
 * 
 */
public class RestDeleteRequest extends RestRequest {
    /* private fields */
    private static final String TAG = "RestManager.RestDeleteRequest";

    /**
     * Constructor for RestRequest for HTTP DELETE method.
     * 
     * @param messageHeader
     *        Message header for request message
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestDeleteRequest ( final RestHeader messageHeader , final String serviceUrlSuffix ) {

        // The header and suffix are stored as given. RestManager.getURL appends the suffix to the
        // user base path.
        this.messageHeader = messageHeader;
        this.serviceUrlSuffix = serviceUrlSuffix;
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with header" );
    }

    /**
     * Constructor for RestRequest for HTTP DELETE method. Request with default message header.
     * 
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestDeleteRequest ( final String serviceUrlSuffix ) {

        // This delegates so both constructors set the same fields. The header-constructor log line
        // appears before this one.
        this ( getDefaultHeaders () , serviceUrlSuffix );
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with default header" );
    }

}
