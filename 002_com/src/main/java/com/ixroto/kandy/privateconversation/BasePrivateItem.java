/*
 * Gives private items a default JSON form that holds only their "type" field, which each subclass
 * supplies through getPrivateItemType().
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.api.PrivateItemRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePrivateItem implements PrivateItemRequest {
    private static final String TAG = "KandyPrivateItem";

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // If put fails, the warning is logged and the empty object is still returned, never
            // null.
            object.put("type", getPrivateItemType());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return object;
    }
}
