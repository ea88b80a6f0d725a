/*
 * Turns a group join event into the inviting member and the members who were invited, after
 * GroupMessage has read the group id. initFromJson reads "inviter" and "invitees" in separate try
 * blocks, so a missing or rejected inviter does not stop the invitee list from being built, and
 * the reverse. Errors are logged rather than thrown, and a field whose data fails stays null.
 */
package com.ixroto.kandy.groupchat.event;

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

public class GroupInviteMessage extends GroupMessage
        implements IKandyGroupParticipantJoined {

    private static final String TAG = GroupInviteMessage.class.getSimpleName();

    private KandyRecord inviter;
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
        KandyRecord tempRecord = null;

        try {
            String inviterNumber = data.getString("inviter");
            inviter = new KandyRecord(inviterNumber);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            JSONArray invitersArray = data.getJSONArray("invitees");
            // When "invitees" is an empty array the list is never created and getInvitees returns
            // null, not an empty list.
            if (invitersArray.length() > 0) {
                invitees = new ArrayList<KandyRecord>(invitersArray.length());
                for (int i = 0; i < invitersArray.length(); i++) {
                    String inviteeNumber = invitersArray.getString(i);
                    // If one entry fails KandyRecord's check the loop stops there, leaving
                    // invitees holding only the earlier entries.
                    tempRecord = new KandyRecord(inviteeNumber);
                    invitees.add(tempRecord);
                }

            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
