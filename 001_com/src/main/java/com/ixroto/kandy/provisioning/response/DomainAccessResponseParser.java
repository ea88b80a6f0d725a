/*
 * Turns a domain access response into a callback: the domain_access_token string is wrapped in a
 * ValueHolder and handed to the listener, which must be a DomainAccessResponseListener for the
 * cast to succeed.
 */
package com.ixroto.kandy.provisioning.response;

import com.ixroto.kandy.provisioning.model.ValueHolder;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Response parser for domain access response
 * 
 */
public class DomainAccessResponseParser extends ResponseHandler {

    public DomainAccessResponseParser(DomainAccessResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        try {
            String acc = jsonObject.getString("domain_access_token");
            ValueHolder holder = new ValueHolder(acc);
            ((DomainAccessResponseListener) listener).onDomainAccessTokenReceived(holder);
        } catch (JSONException e) {
            // A missing token is reported as failure 501 with the parser's message, and the
            // success callback is skipped.
            handleFailure(501, e.getLocalizedMessage());
        }
    }

}
