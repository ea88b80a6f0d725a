/*
 * Wakeup payload carrying a single session id, read from and written back to the "session_id" key
 * next to the base "type" field.
 */
package com.ixroto.kandy.c.c.g.event;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.api.WakeupType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private item that represents a wakeup event.
 */
public class WakeupItem extends PrivateItemBase {
    private static final String LOG_TAG = WakeupItem.class.getSimpleName();

    private String sessionId;

    @Override
    public WakeupType getReason() {
        return WakeupType.WAKEUP;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            // If session_id is absent the error is logged and sessionId keeps its previous value,
            // which is null for a new item.
            this.sessionId = jsonObject.getString("session_id");
        } catch (JSONException e) {
            KandyLog.e(LOG_TAG, "initFromJson:  no session id");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Built on the base JSON, so the output holds both "type" and "session_id". With
            // org.json, putting a null value removes the key instead of storing it.
            json.put("session_id", sessionId);
        } catch (JSONException e) {
            KandyLog.e(LOG_TAG, "toJSON: ", e);
        }

        return json;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
