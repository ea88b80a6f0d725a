package com.ixroto.kandy.realtime;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used for PING a websocket connection
 */
public class PingMessage extends BaseKandyEvent {

    /**
     * Define logging tag
     */
    private static final String TAG = PingMessage.class.getSimpleName();

    /**
     * Payload used for ping
     */
    private String payload;

    @Override
    public EventType getEventType() {
        return EventType.PING;
    }

    /**
     * Convert instance of {@link PingMessage} to {@link JSONObject}
     *
     * @return {@link JSONObject} instance
     */
    @Override
    public JSONObject toJson() {
        JSONObject dataObj = new JSONObject();

        try {
            // Locale.US keeps the lower-case mapping of the enum name the same whatever the device
            // language.
            dataObj.put("message_type", EventType.PING.toString().toLowerCase(Locale.US));
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        // With no payload the key is left out of the JSON entirely.
        if (payload != null) {
            try {
                dataObj.put("payload", payload);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return dataObj;
    }
}
