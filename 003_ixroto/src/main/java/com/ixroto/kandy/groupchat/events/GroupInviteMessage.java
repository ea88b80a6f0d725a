/*
 * Parses a group event in which one member adds others: "inviter" holds the adding member's id and
 * "invitees" the ids that were added. After GroupMessage sets the group id, each field is read in
 * its own try block, so a bad inviter does not keep the invitees from being read. Errors are
 * logged and never reach the caller.
 */
package com.ixroto.kandy.groupchat.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents data that is delivered in {@link com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined}.
 */
public class GroupInviteMessage extends GroupMessage implements IKandyGroupParticipantJoined {

    private static final String TAG = GroupInviteMessage.class.getSimpleName();

    private KandyRecord inviter;
    /**
     * Left null when "invitees" is missing or empty, and never set to an empty list.
     */
    private List<KandyRecord> invitees;

    @Override
    public KandyRecord getInviter() {
        return inviter;
    }

    @Override
    public List<KandyRecord> getInvitees() {
        return invitees;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_INVITE_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);

        try {
            String inviterId = data.getString("inviter");
            inviter = new KandyRecord(inviterId);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray jsonArray = data.getJSONArray("invitees");
            if (jsonArray.length() > 0) {
                invitees = new ArrayList<KandyRecord>(jsonArray.length());
                // The first id that fails to parse or that KandyRecord rejects ends the loop,
                // keeping only the records before it. With ids a, bad, c, the list holds just a.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String inviteeId = jsonArray.getString(i);
                    KandyRecord record = new KandyRecord(inviteeId);
                    invitees.add(record);
                }
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

    }

}
