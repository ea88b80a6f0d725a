/*
 * Turns a JSON reply into one onSdpReceived call on the SdpResponseListener handed to the
 * constructor, reading the sdp and use_sdp fields.
 */
package com.ixroto.kandy.call.listener;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SdpResponseParser extends ResponseHandler {

    private static final String TAG = SdpResponseParser.class.getSimpleName();

    public SdpResponseParser(SdpResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject result) {
        KandyLog.d(TAG, "parseResponse: result: " + result);
        // A null reply ends here and the listener is never notified.
        if (result == null)
            return;

        // Each field is read on its own: a missing sdp leaves null, a missing or non-boolean
        // use_sdp leaves false, and the listener is still called.
        String sdp = null;
        try {
            sdp = result.getString("sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        boolean useSdp = false;
        try {
            useSdp = result.getBoolean("use_sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        ((SdpResponseListener) listener).onSdpReceived(useSdp, sdp);

    }

}
