/*
 * Turns the JSON result of a call-forward request into an onSdpReceived callback carrying the
 * use_sdp flag and the sdp string read from it.
 */
package com.ixroto.kandy.calls.forward;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallForwardResponseHandler extends BaseResponseHandler {

    public CallForwardResponseHandler(SdpResponseListener callAckResponseListener) {
        super(callAckResponseListener);
    }

    @Override
    public final void parseResponse2(JSONObject result) {
        KandyLog.d("CallForwardAckResponseHandler", "parseResponse: result: " + result);

        // Preparation of response parsing
        boolean use_sdp = false;
        String sdp = null;

        // Each key is read in its own try, so a missing or mistyped one keeps its default without
        // losing the other. For example, {"use_sdp":true} gives onSdpReceived(true, null) and a
        // null result gives (false, null). The inherited listener must be an SdpResponseListener
        // for the cast to succeed.
        if (null != result){

            try {
                sdp = result.getString("sdp");
            } catch (JSONException e) {
                KandyLog.w("CallForwardAckResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
            }
            try {
                use_sdp = result.getBoolean("use_sdp");
            } catch (JSONException e) {
                KandyLog.w("CallForwardAckResponseHandler", "parseResponse:  " + e.getLocalizedMessage());
            }

            ((SdpResponseListener)listener).onSdpReceived(use_sdp, sdp);
        } else {
            ((SdpResponseListener)listener).onSdpReceived(false, null);
        }


    }
}
