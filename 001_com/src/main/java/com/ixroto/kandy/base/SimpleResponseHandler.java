package com.ixroto.kandy.base;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reports a successful response to the Kandy listener.
 */
public class SimpleResponseHandler extends ResponseHandler {

    public SimpleResponseHandler(KandyBaseResponseListener listener) {
        super(listener);
    }

    /**
     * The body is ignored. The listener must implement KandyResponseListener, or this cast throws
     * ClassCastException.
     */
    @Override
    public void parseResponse(JSONObject result) {
        if (listener != null) {
            ((KandyResponseListener) listener).onRequestSucceded();
        }
    }

    /**
     * Override this method to handle the response as a stream.
     *
     * @param inputStream   the input stream
     * @param contentLength the content length
     */
    public void writeStream(InputStream inputStream, long contentLength) {
        throw new UnsupportedOperationException();
    }

}
