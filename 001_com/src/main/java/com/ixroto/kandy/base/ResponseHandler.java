/*
 * Base class for request callbacks. Subclasses turn a JSON success body into listener calls
 * through parseResponse. Failures are forwarded to the stored listener, and only when it is
 * non-null.
 */
package com.ixroto.kandy.base;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import org.json.JSONObject;

public abstract class ResponseHandler {

    protected KandyBaseResponseListener listener;

    public ResponseHandler(KandyBaseResponseListener listener) {
        this.listener = listener;
    }

    public abstract void parseResponse(JSONObject result);

    public void handleFailure(int statusCode, String errorMessage) {
        if (listener != null){
            listener.onRequestFailed(statusCode, errorMessage);
        }
    }

    /**
     * The JSON error body is ignored by default; subclasses may override this to read it.
     */
    public void handleFailure(int statusCode, String errorMessage, JSONObject jsonObject) {

        handleFailure(statusCode, errorMessage);
    }
}
