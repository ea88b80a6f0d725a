/*
 * Base for response handlers. It holds the listener that results go to and leaves each subclass to
 * parse the JSON body in parseResponse2.
 */
package com.ixroto.kandy.response.handler;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import org.json.JSONObject;

public abstract class BaseResponseHandler {
    protected KandyBaseResponseListener listener = null;

    public BaseResponseHandler(KandyBaseResponseListener listener) {
        this.listener = listener;
    }

    public abstract void parseResponse2(JSONObject respone);

    /**
     * With a null listener, failures are dropped silently.
     */
    public final void notifyFailure(int kandyErrorCode, String reason) {
        if (listener != null) {
            listener.onRequestFailed(kandyErrorCode, reason);
        }
    }

}
