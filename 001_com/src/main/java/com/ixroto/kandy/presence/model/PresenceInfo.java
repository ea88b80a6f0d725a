/*
 * Presence record pairing a user with the time they were last seen. It is filled either through
 * the setters or from a JSON object with "full_user_id" and "last_seen" keys.
 */
package com.ixroto.kandy.presence.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceInfo implements IKandyPresence, JsonSerializable {
    private static final String TAG = PresenceInfo.class.getSimpleName();

    private KandyRecord user;

    private Date lastSeenDate;

    public void setUser(KandyRecord user) {
        this.user = user;
    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    @Override
    public KandyRecord getUser() {
        return user;
    }

    @Override
    public Date getLastSeenDate() {
        return lastSeenDate;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {

        // A null object leaves both fields unchanged.
        if (jsonObject == null) {
            return;
        }
        try {
            // If the id is missing or KandyRecord rejects it, the error is logged and the previous
            // user, possibly null, is kept.
            user = new KandyRecord(jsonObject.getString("full_user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        // The date is only filled when none is set yet, so a value from setLastSeenDate or an
        // earlier call is never replaced. The value is read as milliseconds since the epoch; for
        // example, 1000 means one second past it.
        if (lastSeenDate == null) {
            try {
                lastSeenDate = new Date(jsonObject.getLong("last_seen"));
            } catch (JSONException e) {
                e.printStackTrace();
                KandyLog.w(TAG,
                        "initFromJson:  " + e.getLocalizedMessage(),
                        e);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
