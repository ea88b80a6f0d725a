/*
 * Parses the event sent when a group is destroyed, adding the id of the member who destroyed it,
 * read from "eraser", to the group id that GroupMessage fills in.
 */
package com.ixroto.kandy.groupchat.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents data that is delivered in {@link com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed}.
 */
public class GroupDestroyedMessage extends GroupMessage implements IKandyGroupDestroyed {

    private static final String TAG = GroupDestroyedMessage.class.getSimpleName();

    private KandyRecord eraser;

    @Override
    public KandyRecord getEraser() {
        return eraser;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_DESTROYED_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        // A missing "eraser" key, or an id that KandyRecord rejects, is only logged, so eraser
        // stays null and callers of getEraser must allow for that.
        try {
            String eraserId = data.getString("eraser");
            eraser = new KandyRecord(eraserId);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

}
