/*
 * Holds the fields shared by all group chat events and parses the group id. Each subclass gets
 * that id by calling super.initFromJson before reading its own keys.
 */
package com.ixroto.kandy.groupchat.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.AbstractChatEvent;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for group chat events received from the server.
 */
public class GroupMessage extends AbstractChatEvent implements IKandyGroupMessage {

    private static final String TAG = GroupMessage.class.getSimpleName();

    private KandyRecord groupId;

    @Override
    public KandyRecord getGroupId() {
        return groupId;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        // The base chat event fields are filled first, so they stay set even if reading group_id
        // fails.
        super.initFromJson(data);
        try {

            // The raw "group_id" passes through KandyRecord.normalize before the record is built
            // with the GROUP type. If the key is missing or the id is rejected, the error is
            // logged and groupId stays null.
            String normalizedId = KandyRecord.normalize(data.getString("group_id"));
            groupId = new KandyRecord(normalizedId, KandyRecordType.GROUP);

        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

    }
}
