/*
 * Common base for chat message payloads: it holds the MIME type, the text and an optional
 * additional-data JSON object, and converts them to and from JSON. It also declares the MediaStore
 * query hooks (projection, selection, content URI, cursor handling) that media subclasses
 * implement. Subclasses extend initFromJson and toJson by calling these first and then adding
 * their own keys.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.FileBasedMediaItem;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessageData implements JsonSerializable, FileBasedMediaItem {

    protected String mimeType;
    protected String text;
    protected JSONObject additionalData;

    public BaseMessageData() {
    }


    public BaseMessageData(String message) {
        super();
        this.text = message;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getMessage() {
        return text;
    }

    @Override
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    @Override
    public void setAdditionalData(JSONObject additionalData){
        this.additionalData = additionalData;
    }

    /**
     * Divides getMediaSize() by 1,000,000 as a float and compares the result with the chat
     * settings' maximum. For example, 2,500,000 gives 2.5, which exceeds a maximum of 2, while
     * exactly 2,000,000 does not. The settings are read through the KandyCore singleton on every
     * call.
     */
    public boolean isMediaTooLarge() {
        boolean exceeds = getMediaSize()/1000000f > KandyCore.getInstance().getServices().getChatService().getSettings().getMediaMaxSize();
        return exceeds;
    }

    @Override
    public void initFromJson(final JSONObject jsonObject) {
        // A null object is logged and leaves all fields unchanged.
        if (jsonObject == null) {
            KandyLog.e("KandyBaseMessageData", "initFromJson: jsonObject: " + jsonObject);
            return;
        }

        // Each key is read in its own try, so a missing or mismatched key is logged and leaves
        // only that field unchanged while the other keys are still read. getString also turns
        // non-string values into strings.
        try {
            mimeType = jsonObject.getString("mimeType");
        } catch (JSONException e) {
            KandyLog.d("KandyBaseMessageData", "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            text = jsonObject.getString("text");
        } catch (JSONException e) {
            KandyLog.w("KandyBaseMessageData", "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            additionalData = jsonObject.getJSONObject("additional_data");
        } catch (JSONException e) {
            KandyLog.w("KandyBaseMessageData", "initFromJson: " + e.getLocalizedMessage());
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // Null fields are left out rather than written, so reading the result back into a fresh
        // instance leaves them null.
        if (mimeType != null) {
            try {
                jsonObject.put("mimeType", mimeType);
            } catch (JSONException e) {
                KandyLog.w("KandyBaseMessageData", "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (text != null) {
            try {
                jsonObject.put("text", text);
            } catch (JSONException e) {
                KandyLog.w("KandyBaseMessageData", "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (additionalData != null) {
            try {
                jsonObject.put("additional_data", additionalData);
            } catch (JSONException e) {
                KandyLog.w("KandyBaseMessageData", "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return jsonObject;
    }

    /**
     * Get Columns names of data base that are interesting for file.
     *
     * @return the projection - interesting columns names.
     */
    protected abstract String[] getProjection();

    /**
     * @return data filter optional, actual for Media.
     */
    protected abstract String getSelection();

    /**
     * @return content uri of media collection.
     */
    protected abstract Uri getContentUri();


    /**
     * Handels a DB cursor in order to parse meta data to local fields of class, for example duration for audio and video,
     * see child implementation for more details.
     * @param cursor the DB cursor.
     */
    protected abstract void handleCursor(Cursor cursor);
}
