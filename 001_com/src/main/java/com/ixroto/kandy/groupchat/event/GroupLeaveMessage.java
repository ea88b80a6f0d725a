/*
 * Turns a group leave event into the member who left and the current admin list, after
 * GroupMessage has read the group id. The leaver and the admins are read in separate try blocks,
 * and a missing key in either is logged as a warning rather than an error. Unlike the join and
 * removal events, an empty "admins" array yields an empty list, while a missing one leaves admins
 * null.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupLeaveMessage extends GroupMessage
        implements IKandyGroupParticipantLeft {

    private static final String TAG = GroupLeaveMessage.class.getSimpleName();

    private KandyRecord leaver;
    private List<KandyRecord> admins;

    @Override
    public KandyRecord getLeaver() {
        return leaver;
    }

    @Override
    public List<KandyRecord> getAdmins() {
        return admins;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_LEAVE_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        KandyRecord adminRecord = null;

        try {
            String leaverId = data.getString("leaver");
            leaver = new KandyRecord(leaverId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            JSONArray jsonAdmins = data.getJSONArray("admins");
            if (jsonAdmins != null) {
                admins = new ArrayList<KandyRecord>();
                for (int i = 0; i < jsonAdmins.length(); i++) {
                    String adminId = (String) jsonAdmins.get(i);
                    // Each admin id is checked on its own, so an id that KandyRecord rejects is
                    // logged and skipped while the loop goes on; for three ids where the second is
                    // rejected, admins ends with the first and third.
                    try {
                        adminRecord = new KandyRecord(adminId);
                        admins.add(adminRecord);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                    }
                }
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }
}
