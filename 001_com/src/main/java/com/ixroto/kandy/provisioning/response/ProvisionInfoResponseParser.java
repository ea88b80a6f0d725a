/*
 * Builds a KandyUserProvisionInfo from the response body and passes it to the provision info
 * listener's success callback.
 */
package com.ixroto.kandy.provisioning.response;

import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyUserProvisionInfo;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONObject;

/**
 * 
 * Response parser for provision info response.
 * 
 */
public class ProvisionInfoResponseParser extends ResponseHandler {

    private static final String TAG = ProvisionInfoResponseParser.class.getSimpleName();

    public ProvisionInfoResponseParser(KandyProvisionInfoResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject body) {
        KandyLog.d(TAG, "parseResponse():");
        // With no listener, the body is not parsed and nothing is reported, since nothing would
        // receive the result.
        if (listener != null) {
            KandyLog.d(TAG, "parseResponse():onRequestSucceded()");
            KandyUserProvisionInfo info = new KandyUserProvisionInfo();
            // fromJSON fills the new object from the whole body; this parser checks no keys
            // itself.
            info.fromJSON(body);
            ((KandyProvisionInfoResponseListener) listener).onRequestSucceded(info);
        }
    }
    
}
