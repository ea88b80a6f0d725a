/*
 * Carries a server-pushed flag saying whether read notifications may be sent, filled from JSON by
 * initFromJson and tagged with a profile event type so notification listeners can receive it.
 */
package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyAllowSendReadEvent extends KandyEvent {
    private static final String TAG = "KandyAllowSendReadEvent";

    private boolean allowSendRead;

    public boolean isAllowSendRead() {
        return allowSendRead;
    }

    public void setAllowSendRead(boolean allowSendRead) {
        this.allowSendRead = allowSendRead;
    }

    /**
     * Get the type of event object.
     *
     * @return Event type
     */
    @Override
    public EventType getEventType() {
        return EventType.PROFILE_ALLOW_SEND_READ;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);

        if (null != jsonObject) {
            // The flag keeps its prior value (false for a fresh event) when the key is missing or
            // holds no boolean; a parse failure is only logged, never thrown.
            if (jsonObject.has("allowReadNotification")) {

                try {
                    allowSendRead = jsonObject.getBoolean("allowReadNotification");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
