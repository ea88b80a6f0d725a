/*
 * Builds a KandyUserProvisionData from the reply through its own fromJSON and hands it to the
 * KandyProvisionDataResponseListener's onRequestSucceded. No failure is reported here, so how
 * malformed JSON is treated rests entirely on fromJSON.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyUserProvisionData;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONObject;

public final class ProvisionDataResponseHandler extends BaseResponseHandler {

    public ProvisionDataResponseHandler(KandyProvisionDataResponseListener listener) {
        super(listener);
    }

    @Override
    public final void parseResponse2(JSONObject result) {
        KandyLog.d("KandyProvisionDataResponseHandler","parseResponse():");
        // A null listener means nothing is parsed or delivered, and the reply is only logged.
        if (listener != null) {
            KandyLog.d("KandyProvisionDataResponseHandler","parseResponse():onRequestSucceded()");
            KandyUserProvisionData userProvisionData = new KandyUserProvisionData();
            userProvisionData.fromJSON(result);
            ((KandyProvisionDataResponseListener) listener).onRequestSucceded(userProvisionData);
        }
    }
}
