/*
 * Turns a group deletion event into the record of the member who deleted the group, after
 * GroupMessage has read the group id. initFromJson reads the "eraser" string and wraps it in a
 * KandyRecord; a missing key or a rejected value is logged and leaves eraser null, so getEraser
 * can return null.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDestroyedMessage extends GroupMessage
        implements IKandyGroupDestroyed {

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
        try {
            String eraserNumber = data.getString("eraser");
            eraser = new KandyRecord(eraserNumber);
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }
}
