/*
 * Serializes a wakeup private item that carries a session id, read from "UUID" on incoming events
 * or set directly for outgoing ones.
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.api.PrivateItemType;

import org.json.JSONException;
import org.json.JSONObject;

public final class WakeupPrivateItem extends BasePrivateItem {

    /**
     * Null until read from JSON or set.
     */
    private String sessionId;

    @Override
    public final PrivateItemType getPrivateItemType() {
        return PrivateItemType.WAKEUP;
    }

    @Override
    public final void initFromJson(JSONObject object) {
        try {
            // The object is the whole incoming event passed in by PrivateEvent. When "UUID" is
            // missing the error is logged and the previous value is kept, null for a new item.
            sessionId = object.getString("UUID");
        } catch (JSONException e) {
            KandyLog.e("KandyPrivateWakeupItem", "initFromJson:  no session id");
        }
    }

    @Override
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * The owning PrivateEvent writes this value as its "UUID" when serializing.
     */
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
