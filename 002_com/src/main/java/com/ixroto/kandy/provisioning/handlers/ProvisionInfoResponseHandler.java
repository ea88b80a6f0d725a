/*
 * Builds a KandyUserProvisionInfo from the reply through its own fromJSON and hands it to the
 * KandyProvisionInfoResponseListener's onRequestSucceded. No failure is reported here, so how
 * malformed JSON is treated rests entirely on fromJSON.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyUserProvisionInfo;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONObject;

public final class ProvisionInfoResponseHandler extends BaseResponseHandler {

    public ProvisionInfoResponseHandler(KandyProvisionInfoResponseListener listener) {
        super(listener);
    }


    @Override
    public final void parseResponse2(JSONObject result) {
        KandyLog.d("KandyProvisionInfoResponseHandler","parseResponse():");
        // A null listener means nothing is parsed or delivered, and the reply is only logged.
        if (listener != null) {
            KandyLog.d("KandyProvisionInfoResponseHandler","parseResponse():onRequestSucceded()");
            KandyUserProvisionInfo userProvisionInfo = new KandyUserProvisionInfo();
            userProvisionInfo.fromJSON(result);
            ((KandyProvisionInfoResponseListener) listener).onRequestSucceded(userProvisionInfo);
        }
    }
}
