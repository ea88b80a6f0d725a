package com.ixroto.mobile.core.restmanager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class defines a rest message (request/response) header item.
 * 
 */
public class RestHeader {
    /* private fields */
    private List<BasicNameValuePair> messageHeader;

    /**
     * Default constructor for RestHeader
     */
    public RestHeader () {

        messageHeader = new ArrayList<BasicNameValuePair> ();
    }

    /**
     * Returns rest message header.
     * 
     * @return headers of given rest message.
     */
    public List<BasicNameValuePair> getMessageHeader () {

        // Returns the live list, not a copy, so changes the caller makes here go out with the
        // request.
        return messageHeader;
    }

    /**
     * Adds item to rest message header.
     * 
     * @param headerItem
     *        Header item
     */
    public void addHeaderItem ( final BasicNameValuePair headerItem ) {

        // Duplicates are kept. Insertion order is the order in which RestManager adds the headers.
        messageHeader.add ( headerItem );
    }

    /**
     * Adds item to rest message header.
     * 
     * @param name
     *        Name of item
     * @param value
     *        Value of item
     */
    public void addHeaderItem ( final String name , final String value ) {
        // A null name is stored as an empty string. The value is passed through unchanged and may
        // be null.
        if ( name == null ) {
            messageHeader.add ( new BasicNameValuePair ( "" , value ) );
        }
        else {
            messageHeader.add ( new BasicNameValuePair ( name , value ) );
        }
    }
}
