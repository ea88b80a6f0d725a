/*
 * Parses a group update event into a KandyGroupParams holding the changed name and image, plus the
 * id of the member who made the update. Every field is optional: each is read in its own try block
 * and a missing key is logged as a warning. As a result, groupParams always exists after
 * initFromJson but may carry only some values.
 */
package com.ixroto.kandy.groupchat.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents data that is delivered in {@link com.ixroto.kandy.api.services.groups.IKandyGroupUpdated}.
 */
public class GroupUpdateMessage extends GroupMessage implements IKandyGroupUpdated {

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

        // Created before any field is read, so it is non-null even when none of the optional keys
        // are present.
        groupParams = new KandyGroupParams();

        //Name is optional
        try {
            groupParams.setGroupName(data.getString("group_name"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        //Image is optional
        try {
            JSONObject jsonObject = data.getJSONObject("group_image");
            // org.json returns null from names() for an object with no keys. So "group_image": {}
            // means the image was removed and is marked with REMOVE_IMAGE and a null image, while
            // a missing key leaves both unset.
            if (jsonObject.names() != null) {
                ImageMessageData groupImage = new ImageMessageData();
                groupImage.initFromJson(jsonObject);
                groupParams.setGroupImage(groupImage);
            } else { //Group image was removed
                groupParams.setGroupImageUri(KandyGroupParams.REMOVE_IMAGE);
                groupParams.setGroupImage(null);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        //Updater is optional
        try {
            // updater stays null when the key is absent or KandyRecord rejects the id.
            String updaterId = data.getString("updater");
            updater = new KandyRecord(updaterId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }
}
