/*
 * Non-file chat item carrying a string-to-string map of user data, an optional push title and a
 * MIME type. It reports no file, zero size and no MediaStore query. On top of the base JSON keys,
 * it serializes the map under user_defined and the title under push_message.text.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyCustomItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents reference to custom data message.
 * Contains holds metadata for custom data massages, such as mime type, metadata dictionary encoded JSON object, {@link IKandyCustomItem } */
public final class CustomMessageData extends BaseMessageData implements IKandyCustomItem{

    /**
     * Holds the map passed to the constructor, not a copy, so later changes by the caller show
     * here, and initFromJson adds entries to that same map.
     */
    private Map<String, String> customData;

    private String pushTitle;

    public CustomMessageData() {
        super();
    }

    public CustomMessageData(Map<String,String> customData, String pushTitle, String mimeType) {
        super();
        this.customData = customData;
        this.pushTitle = pushTitle;
        this.mimeType = mimeType;
    }

    @Override
    public boolean isFileBased() {
        return false;
    }

    @Override
    public long getMediaSize() {
        // With zero size, isMediaTooLarge compares 0 against the configured maximum.
        return 0;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CUSTOM;
    }

    /**
     * A null projection, selection and URI plus an empty cursor handler mean there is nothing to
     * look up in MediaStore for this item.
     */
    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return null;
    }

    @Override
    protected void handleCursor(Cursor cursor) {

    }

    @Override
    public String getPushTitle() {
        return pushTitle;
    }

    @Override
    public Map<String, String> getCustomData() {
        return customData;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // The base reads mimeType, text and additional_data first; jsonObject must be non-null
        // here, since has() is called on it next.
        super.initFromJson(jsonObject);
        JSONObject pushJsonObject;
        JSONObject customJsonObject;

        // push_message must be an object with a text key; otherwise the error is logged and
        // pushTitle keeps its previous value.
        if(jsonObject.has("push_message")){
            try {
                pushJsonObject = jsonObject.getJSONObject("push_message");
                pushTitle = pushJsonObject.getString("text");
            } catch (JSONException e) {
                KandyLog.w("KandyContactMessageData", "initFromJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        if(jsonObject.has("user_defined")){
            try {
                // If user_defined is not an object, the method returns here and leaves customData
                // as it was.
                customJsonObject = jsonObject.getJSONObject("user_defined") ;
            } catch (JSONException e) {
                KandyLog.w("KandyContactMessageData", "initFromJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
                return;
            }
            Iterator<String> keys = customJsonObject.keys();
            String oneKey;
            String oneValue;
            // Entries are merged into an existing map: matching keys are overwritten and the rest
            // are kept. For example, {"a":"1","b":2} yields a="1" and b="2", since getString turns
            // the number into text.
            if(customData ==null){
                customData = new HashMap<>(customJsonObject.length());
            }

            while(keys.hasNext()){
                oneKey = keys.next();
                try {
                    oneValue = customJsonObject.getString(oneKey);
                    customData.put(oneKey, oneValue);
                } catch (JSONException e) {
                    KandyLog.w("KandyContactMessageData", "initFromJson: for key: " + oneKey + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public JSONObject toJson() {
        // Adds to the base object, so mimeType, text and additional_data appear next to
        // push_message and user_defined.
        JSONObject nextJson = super.toJson();
        JSONObject pushJson;
        JSONObject keysJson;

        if(pushTitle!=null){
            pushJson = new JSONObject();
            try {
                pushJson.put("text", pushTitle);
                nextJson.put("push_message", pushJson);
            } catch (JSONException e) {
                KandyLog.w("KandyContactMessageData", "toJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }

        }

        if(customData!=null){
            keysJson = new JSONObject();
            String key;
            String value;
            for (Iterator<String> iterator = customData.keySet().iterator(); iterator.hasNext();) {
                key = iterator.next();
                // A null map value makes put drop that key, so it is absent from user_defined
                // rather than written as null.
                value = customData.get(key);
                try {
                    keysJson.put(key, value);
                } catch (JSONException e) {
                    KandyLog.w("KandyContactMessageData", "toJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            try {
                nextJson.put("user_defined",keysJson);
            } catch (JSONException e) {
                KandyLog.w("KandyContactMessageData", "toJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return nextJson;
    }
}
