/*
 * Parses an SDP response JSON object and hands its "sdp" string and "use_sdp" flag to the
 * SdpResponseListener given at construction.
 */
package com.ixroto.kandy.call.listeners;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SdpResponseHandler extends ResponseHandler {
    private static final String logTag = SdpResponseHandler.class.getSimpleName();

    public SdpResponseHandler(SdpResponseListener callback) {
        super(callback);
    }

    @Override
    public void parseResponse(JSONObject result) {
        KandyLog.d(logTag, "parseResponse: result: " + result);

        // A null result reports false with no SDP.
        if (result == null)
            ((SdpResponseListener)listener).onSdpReceived(false, null);
        else {
            // Each key is read on its own: a missing or mistyped "sdp" leaves null, a missing
            // "use_sdp" leaves false, and the listener is still called exactly once.
            String sdp = null;
            try {
                sdp = result.getString("sdp");
            } catch (JSONException e) {
                KandyLog.w(logTag, "parseResponse:  " +  e.getLocalizedMessage());
            }
            boolean useSDP = false;
            try {
                useSDP = result.getBoolean("use_sdp");

            } catch (JSONException e) {
                KandyLog.w(logTag, "parseResponse:  " +  e.getLocalizedMessage());
            }
            ((SdpResponseListener)listener).onSdpReceived(useSDP, sdp);
        }
    }
}
