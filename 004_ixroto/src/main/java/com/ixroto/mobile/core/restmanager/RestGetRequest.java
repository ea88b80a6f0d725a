package com.ixroto.mobile.core.restmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * This class serves RestRequest requests for HTTP GET method with URL suffix information.
 * 
 */
public class RestGetRequest extends RestRequest {
    /* private fields */
    private static final String TAG = "RestManager.RestGetRequest";
    /**
     * RestManager reads getParams() from this to build the query string, so it must not be null
     * when the request is executed.
     */
    private RestRequestHttpParameters httpParameters;

    /**
     * Constructor for RestRequest for HTTP GET method.
     * 
     * @param messageHeader
     *        Message header for request message
     * @param httpParameters
     *        Request http parameters
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestGetRequest ( final RestHeader messageHeader , final RestRequestHttpParameters httpParameters , final String serviceUrlSuffix ) {

        // The references are stored as given, so the header list and parameters are read only when
        // RestManager builds the request.
        this.messageHeader = messageHeader;
        this.httpParameters = httpParameters;
        this.serviceUrlSuffix = serviceUrlSuffix;
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with header" );
    }

    /**
     * Constructor for RestRequest for HTTP GET method. Request with default message header.
     * 
     * @param httpParameters
     *        Request http parameters
     * @param serviceUrlSuffix
     *        Url for request
     */
    public RestGetRequest ( final RestRequestHttpParameters httpParameters , final String serviceUrlSuffix ) {

        // Uses the headers from getDefaultHeaders and otherwise matches the three-argument
        // constructor.
        this ( getDefaultHeaders () , httpParameters , serviceUrlSuffix );
        LogManager.log ( Constants.LogLevel.INFO , TAG , "constructor() :: Method call with default header" );
    }

    /**
     * Returns HTTP parameters of request.
     * 
     * @return HTTP parameters of request.
     */
    public RestRequestHttpParameters getHttpParameters () {

        return httpParameters;
    }
}
