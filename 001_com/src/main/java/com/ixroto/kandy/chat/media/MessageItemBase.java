/*
 * Shared base for message items that keeps the text, the mime type and extra JSON data, and
 * converts them to and from JSON under "text", "mimeType" and "additional_data". The overrides in
 * FileItem, ContactItem and CustomItem call super.toJson and super.initFromJson first, then add
 * their own keys to the same object.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of message items: holds the text, mime type and additional data
 * and converts them from and to JSON.
 */
public abstract class MessageItemBase implements JsonSerializable, FileBasedMediaItem {

    private static final String logTag = MessageItemBase.class.getSimpleName();

    protected String message;
    protected String mimeType;
    protected JSONObject additionalData;

    public MessageItemBase() {
    }

    /**
     * Instantiates a new MessageItemBase.
     *
     * @param text the text message
     */
    public MessageItemBase(String text) {
        this.message = text;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    @Override
    public void setAdditionalData(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public boolean exceedsMaxSize() {
        // Bytes are divided by 1,000,000 to give decimal megabytes before comparing with the chat
        // setting. For example, 5,500,000 bytes is 5.5 and exceeds a limit of 5, while exactly
        // 5,000,000 does not.
        return getMediaSize() / 1000000f >
                KandyCore.getInstance().getServices().getChatService().getSettings().getMediaMaxSize();
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // A null object is logged and leaves every field unchanged.
        if (jsonObject == null) {
            KandyLog.e(logTag, "initFromJson: jsonObject: " + jsonObject);
            return;
        }

        try {
            // Each key is read independently, so a missing one leaves its field as it was. A
            // missing mime type is logged only at debug level.
            this.mimeType = jsonObject.getString("mimeType");
        } catch (JSONException e) {
            KandyLog.d(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.message = jsonObject.getString("text");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }
        try {
            this.additionalData = jsonObject.getJSONObject("additional_data");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // Null fields are skipped, so initFromJson on the output keeps their current values.
        if (this.mimeType!= null) {
            try {
                jsonObject.put("mimeType", this.mimeType);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.message != null) {
            try {
                jsonObject.put("text", this.message);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.additionalData != null) {
            try {
                jsonObject.put("additional_data", this.additionalData);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return jsonObject;
    }
}
