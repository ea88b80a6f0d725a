/*
 * Turns a group settings change into the updating member and a KandyGroupParams holding the new
 * name and image. initFromJson builds a fresh KandyGroupParams on every call, so values from an
 * earlier parse never carry over, then reads "group_name", "group_image" and "updater" in
 * independent try blocks. A missing key is logged as a warning and leaves only that part unset.
 */
package com.ixroto.kandy.groupchat.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.chat.media.ImageMediaItem;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUpdateMessage extends GroupMessage
        implements IKandyGroupUpdated {

    private static final String TAG = GroupUpdateMessage.class.getSimpleName();

    private KandyRecord updater;
    private KandyGroupParams groupParams;

    @Override
    public KandyRecord getUpdater() {
        return updater;
    }

    @Override
    public KandyGroupParams getGroupParams() {
        return groupParams;
    }

    @Override
    public EventType getEventType() {
        return EventType.GROUP_CHAT_GROUP_UPDATE_MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        groupParams = new KandyGroupParams();

        try {
            String title = data.getString("group_name");
            groupParams.setGroupName(title);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try {
            JSONObject jsonNotification = data.getJSONObject("group_image");
            // org.json returns null from names() for an object with no keys, so an empty
            // "group_image" object means the image was removed: the params get the REMOVE_IMAGE
            // marker and a null image. An object with keys is parsed as an ImageMediaItem, and a
            // missing "group_image" key sets neither.
            if (jsonNotification.names() != null) {
                ImageMediaItem imi = new ImageMediaItem();
                imi.initFromJson(jsonNotification);
                groupParams.setGroupImage(imi);
            } else {
                groupParams.setGroupImageUri(KandyGroupParams.REMOVE_IMAGE);
                groupParams.setGroupImage(null);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            String updaterId = data.getString("updater");
            updater = new KandyRecord(updaterId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }
}
