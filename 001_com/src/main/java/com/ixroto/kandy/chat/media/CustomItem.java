/*
 * Message item with no file behind it that carries a map of string pairs and a push title. toJson
 * adds them to the base JSON as "push_message": {"text": title} and "user_defined": {key: value,
 * ...}. initFromJson reads the same shape back, so the two methods must change together. The size
 * is reported as zero and the item is not file based.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyCustomItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a custom item carrying user-defined key/value data and a push title.
 *
 */
public class CustomItem extends MessageItemBase implements IKandyCustomItem {

    private static final String logTag = CustomItem.class.getSimpleName();

    /**
     * Holds the very map passed to the constructor, so later changes the caller makes to it show
     * up here and in toJson. getCustomData returns this same map.
     */
    private Map<String,String> customData;

    private String pushTitle;

    public CustomItem() {

    }

    /**
     * Instantiates a new CustomItem.
     *
     * @param customData  the custom data
     * @param pushTitle  the push title
     * @param mimeType  the mime type
     */
    public CustomItem(Map<String,String> customData,String pushTitle, String mimeType){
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
        // Because the size is zero, exceedsMaxSize compares 0 against the configured limit.
        return 0;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CUSTOM;
    }


    /**
     * Gets push title.
     *
     * @return push title
     */
    public String getPushTitle() {
        return pushTitle;
    }

    /**
     * Gets custom data.
     *
     * @return the custom data
     */
    public Map<String,String> getCustomData() {
        return customData;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);

        // restore the push title from "push_message" : { "text" : ... }
        if (jsonObject.has("push_message")) {
            try {
                JSONObject pushMessageObject = jsonObject.getJSONObject("push_message");
                pushTitle = pushMessageObject.getString("text");
            } catch (JSONException e) {
                KandyLog.w(logTag, "initFromJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // restore the key/value pairs from "user_defined" : { ... }
        if (jsonObject.has("user_defined")) {
            JSONObject userDefinedParamsObj;
            try {
                // If user_defined is not an object, the method returns here. The push title read
                // above is kept, but no pairs are added.
                userDefinedParamsObj = jsonObject.getJSONObject("user_defined");
            } catch (JSONException e) {
                KandyLog.w(logTag, "initFromJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
                return;
            }

            Iterator it = userDefinedParamsObj.keys();

            // An existing map is merged into rather than replaced: keys from the JSON overwrite
            // equal keys, and other entries stay.
            if (customData == null) {
                customData = new HashMap<String, String>(userDefinedParamsObj.length());
            }

            while (it.hasNext()) {
                String key = (String) it.next();
                try {
                    // A value that cannot be read as a string is skipped with a warning, and the
                    // remaining keys are still read.
                    String value = userDefinedParamsObj.getString(key);
                    customData.put(key, value);
                } catch (JSONException e) {
                    KandyLog.w(logTag, "initFromJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject =  super.toJson();

        // put push_message
        if (this.pushTitle != null) {
            JSONObject pushMessageObject = new JSONObject();
            try {
                pushMessageObject.put("text", this.pushTitle);
                jsonObject.put("push_message", pushMessageObject);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: for key: KEY_CUSTOM_ITEM_PUSH err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // put user_defined
        if (this.customData != null) {
            JSONObject customDataObject = new JSONObject();
            // A failing pair is logged and skipped; the rest are still added.
            for (String key : this.customData.keySet()) {
                String value = this.customData.get(key);
                try {
                    customDataObject.put(key, value);
                } catch (JSONException e) {
                    KandyLog.w(logTag, "toJson: for key: " + key + " err: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("user_defined", customDataObject);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: for key: KEY_CUSTOM_USER_DEFINED_DATA err: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return jsonObject;
    }}
