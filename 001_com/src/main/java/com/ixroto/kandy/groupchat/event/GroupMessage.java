/*
 * Base for group chat events: it adds the group id to what BaseKandyEvent reads, and each subclass
 * calls this initFromJson before reading its own keys. The "group_id" value is passed through
 * KandyRecord.normalize and stored as a GROUP-typed record; a missing key or a rejected id is
 * logged and leaves groupId null, while subclass parsing still continues.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessage extends BaseKandyEvent implements IKandyGroupMessage {

    private static final String TAG = GroupMessage.class.getSimpleName();

    private KandyRecord groupId;

    @Override
    public KandyRecord getGroupId() {
        return groupId;
    }

    @Override
    public EventType getEventType() {
        // Subclasses override this with their own event type.
        return EventType.GROUP_CHAT_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);

        try {
            String normalizedGroupId = KandyRecord.normalize(data.getString("group_id"));
            groupId = new KandyRecord(normalizedGroupId, KandyRecordType.GROUP);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
