/*
 * Parses the event for a member leaving a group: "leaver" is the departing member and "admins"
 * lists admin ids. A missing key is logged as a warning rather than an error. Unlike the invite
 * and boot events, each admin id has its own try block, so an id that KandyRecord rejects is
 * skipped while the rest are still added.
 */
package com.ixroto.kandy.groupchat.events;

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

/**
 * This class represents data that is delivered in {@link com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft}.
 */
public class GroupLeaveMessage extends GroupMessage implements IKandyGroupParticipantLeft {

    private static final String TAG = GroupLeaveMessage.class.getSimpleName();

    private KandyRecord leaver;
    /**
     * Set to an empty list when "admins" is an empty array, and left null when the key is missing
     * or is not an array.
     */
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
        try {
            String leaverId = data.getString("leaver");
            leaver = new KandyRecord(leaverId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray jsonArray = data.getJSONArray("admins");
            if (jsonArray != null) {
                admins = new ArrayList<KandyRecord>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String adminId = (String) jsonArray.get(i);
                    // With ids a, bad, c, the rejected id is logged and the list holds a and c.
                    try {
                        KandyRecord record = new KandyRecord(adminId);
                        admins.add(record);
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
