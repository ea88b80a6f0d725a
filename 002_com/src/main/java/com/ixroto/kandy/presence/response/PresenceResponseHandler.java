/*
 * Splits a presence response into two lists for the KandyPresenceResponseListener: users with a
 * known last-seen time, wrapped as PresenceInfo, and users whose last_seen is 0. The listener,
 * when not null, is called once per response even if the result is null or parsing stops early, in
 * which case it receives whatever was collected so far, possibly two empty lists.
 */
package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.presence.model.PresenceInfo;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PresenceResponseHandler extends BaseResponseHandler {

    /**
     * The same object passed to the base class, kept here with its specific type so
     * onRequestSucceed can be called without a cast.
     */
    private KandyPresenceResponseListener presenceListener;

    public PresenceResponseHandler(KandyPresenceResponseListener listener){
        super(listener);
        this.presenceListener = listener;
    }

    @Override
    public final void parseResponse2(JSONObject result) {
        KandyLog.d("KandyPresenceResponseHandler", "parseResponse: result: " + result);
        ArrayList<IKandyPresence> chatPresenceData = new ArrayList<IKandyPresence>();
        ArrayList<KandyRecord> unseenUsers = new ArrayList<KandyRecord>();
        if (result != null) {
            try {
                JSONArray JSONUsers = result.getJSONArray("users");
                if (JSONUsers != null) {
                    // Each entry needs both last_seen and full_user_id. A missing field, or a
                    // KandyIllegalArgumentException from the KandyRecord constructor, leaves the
                    // loop, so later entries are skipped while earlier ones are still reported.
                    for (int i = 0; i < JSONUsers.length(); i++) {
                        JSONObject JSONUser = JSONUsers.getJSONObject(i);
                        long lastSeen = JSONUser.getLong("last_seen");
                        String kandyID = JSONUser.getString("full_user_id");
                        final KandyRecord user = new KandyRecord(kandyID);
                        // a last seen value of 0 means no last seen date is known
                        if (lastSeen == 0) {
                            unseenUsers.add(user);
                        } else {
                            PresenceInfo data = new PresenceInfo();
                            data.setUser(user);
                            // last_seen is taken as epoch milliseconds, which is what Date(long)
                            // expects.
                            data.setLastSeenDate(new Date(lastSeen));
                            chatPresenceData.add(data);
                        }
                    }
                }
            } catch (JSONException e) {
                KandyLog.e("KandyPresenceResponseHandler", "parseResponse:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e("KandyPresenceResponseHandler", "initFromJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if(presenceListener != null){
            presenceListener.onRequestSucceed(chatPresenceData, unseenUsers);
        }
    }
}
