/*
 * Default handler for replies that carry no data. Any JSON body counts as success, and streamed
 * bodies are refused unless a subclass overrides parseStream.
 */
package com.ixroto.kandy.response.handler;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.io.InputStream;

import org.json.JSONObject;

public class ResponseHandler extends BaseResponseHandler {

    public ResponseHandler(KandyBaseResponseListener listener) {
        super(listener);
    }

    /**
     * The listener must be a KandyResponseListener, or the cast throws ClassCastException.
     */
    @Override
    public void parseResponse2(JSONObject respone) {
        if (listener != null) {
            ((KandyResponseListener) listener).onRequestSucceded();
        }
    }

    public void parseStream(InputStream inputStream, long contentLength) {
        throw new UnsupportedOperationException();
    }
}
