/*
 * Holds one user's presence, made of a user record and a last-seen date, filled either through the
 * setters or from a JSON object carrying full_user_id and last_seen fields.
 */
package com.ixroto.kandy.presence.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final public class PresenceInfo implements IKandyPresence, JsonSerializable {

    private KandyRecord user;
    private Date lastSeenDate;

    final public void setUser(KandyRecord user) {
        this.user = user;
    }

    final public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    @Override
    final public KandyRecord getUser() {
        return user;
    }

    @Override
    final public Date getLastSeenDate() {
        return lastSeenDate;
    }

    @Override
    final public void initFromJson(JSONObject jsonObject) {
        // A null object leaves both fields as they were.
        if(jsonObject == null)
            return;

        // Each field is parsed in its own try block, so a missing or invalid user id only leaves
        // user unchanged and still lets last_seen be read; errors are logged, never rethrown.
        try {
            String fullUserId = jsonObject.getString("full_user_id");
            user = new KandyRecord(fullUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyPresence", "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e("KandyPresence", "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        // A date already set through the setter is kept. last_seen is read as epoch milliseconds,
        // so a value of 1000 gives a Date one second past the epoch.
        if (lastSeenDate == null) {
            try {
                lastSeenDate = new Date(jsonObject.getLong("last_seen"));
            } catch (JSONException e) {
                e.printStackTrace();
                KandyLog.w("KandyPresence", "initFromJson:  " + e.getLocalizedMessage(), e);
            }
        }
    }


    @Override
    final public JSONObject toJson() {
        return null;
    }
}
