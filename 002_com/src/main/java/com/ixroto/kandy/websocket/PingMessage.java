/*
 * Builds the outgoing keep-alive ping as a JSON object: the event type, lowercased, under
 * "message_type", plus a "payload" string when one is set. JSON errors are logged, not thrown, so
 * the caller always gets an object, though it may lack a key.
 */
package com.ixroto.kandy.websocket;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents ping web socket event.
 */
final public class PingMessage extends KandyEvent {

    private String payload;

    @Override
    public EventType getEventType() {
        return EventType.PING;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Locale.US keeps the lowercasing independent of the device language.
            json.put("message_type",
                    EventType.PING.toString().toLowerCase(Locale.US));
        } catch (JSONException e) {
            KandyLog.e("KandyPingMessage",
                    "toJson:  " + e.getLocalizedMessage(), e);
        }

        if (payload != null) {
            try {
                json.put("payload", payload);
            } catch (JSONException e) {
                KandyLog.e("KandyPingMessage",
                        "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return json;
    }
}
