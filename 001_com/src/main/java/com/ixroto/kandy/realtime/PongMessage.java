/*
 * Pong event on the socket: reports the PONG event type and, after the base class reads its own
 * fields, keeps the optional payload string from the incoming JSON.
 */
package com.ixroto.kandy.realtime;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used for PONG a websocket connection
 */
public class PongMessage extends BaseKandyEvent {

    /**
     * Define logging tag
     */
    private static final String TAG = PongMessage.class.getSimpleName();

    /**
     * Payload received with the pong
     */
    private String payload;

    @Override
    public EventType getEventType() {
        return EventType.PONG;
    }

    @Override
    public void initFromJson(JSONObject dataObj) {
        super.initFromJson(dataObj);

        if (dataObj != null) {
            // A missing key or a null dataObj leaves payload null; a getString failure is logged
            // as a warning and also leaves it null.
            if (dataObj.has("payload")) {
                try {
                    payload = dataObj.getString("payload");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

    }
}
