/*
 * Models the server's pong reply. The constructor marks it as arriving over the websocket push
 * service, and initFromJson lets the base class read the common fields before copying an optional
 * "payload" string.
 */
package com.ixroto.kandy.websocket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;
import com.ixroto.kandy.core.impl.PushService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents pong web socket event.
 */
final public class PongMessage extends KandyEvent {

    private String payload;

    public PongMessage() {
        setReceiveMethod(PushService.KANDY_WS);
    }

    @Override
    public EventType getEventType() {
        return EventType.PONG;
    }

    @Override
    public void initFromJson(JSONObject json) {
        super.initFromJson(json);
        if (json != null) {
            final String KEY_PAYLOAD = "payload";
            // A missing key leaves payload null; a failed read is only logged as a warning.
            if(json.has(KEY_PAYLOAD)) {
                try {
                    payload = json.getString(KEY_PAYLOAD);
                } catch (JSONException e) {
                    KandyLog.w("KandyPongMessage",
                            "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
