/*
 * Converts a presence list reply into two lists, one of users with a known last-seen time and one
 * of users without, and delivers both to the caller's listener. Users are read in array order from
 * "users", and each entry needs "full_user_id" and "last_seen".
 */
package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.presence.model.PresenceInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceListResponseHandler extends ResponseHandler {

    private static final String TAG = PresenceListResponseHandler.class
            .getSimpleName();

    private KandyPresenceResponseListener listener;

    public PresenceListResponseHandler(KandyPresenceResponseListener listener) {
        super(listener);
        this.listener = listener;
    }


    @Override
    public void parseResponse(JSONObject jsonObject) {

        KandyLog.d(TAG, "parseResponse: result: " + jsonObject);

        // Both lists start empty and are passed on whenever a listener is set. A null object, a
        // missing "users" array or a parse error therefore still produces a success callback,
        // possibly with empty or partial lists.
        ArrayList<IKandyPresence> presenceList = new ArrayList<IKandyPresence>();
        ArrayList<KandyRecord> usersWithoutLastSeenArray = new ArrayList<KandyRecord>();
        if (jsonObject != null) {
            try {
                JSONArray presenceArray = jsonObject.getJSONArray("users");
                if (presenceArray != null) {
                    for (int i = 0; i < presenceArray.length(); i++) {
                        JSONObject presInfo = presenceArray.getJSONObject(i);

                        // Any missing key, bad value or rejected id ends the whole loop. Entries
                        // already parsed stay in the lists, and later entries are skipped.
                        long userLastSeen = presInfo.getLong("last_seen");
                        String userId = presInfo.getString("full_user_id");
                        KandyRecord tempUser = new KandyRecord(userId);
                        // A last_seen of 0 marks no known time. For user a at 0 and user b at
                        // 1500, a goes to usersWithoutLastSeenArray and b goes to presenceList
                        // with new Date(1500).
                        if (userLastSeen == 0) {
                            usersWithoutLastSeenArray.add(tempUser);
                        } else {
                            PresenceInfo presenceInfo = new PresenceInfo();
                            presenceInfo.setUser(tempUser);
                            presenceInfo.setLastSeenDate(new Date(userLastSeen));
                            presenceList.add(presenceInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (listener != null) {
            listener.onRequestSucceed(presenceList, usersWithoutLastSeenArray);
        }
    }
}
