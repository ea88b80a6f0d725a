/*
 * Holds one user's profile as exchanged with the server: a display name and image kept in the
 * inherited image-message fields, an image server id, the owner's record and a private JSON blob.
 * initFromJson fills it from a server reply and toJson builds an update body, but the two differ:
 * full_user_id is read but never written, and the image itself is not serialised, only its server
 * id.
 */
package com.ixroto.kandy.api.services.profile;

import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.response.handler.BaseImageMessage;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent a UserProfile object at the Kandy server.
 */
public class KandyUserProfileParams extends BaseImageMessage implements JsonSerializable {
    private static final String TAG = "KandyUserProfileParams";

    /** The full user ID to which this profile message belongs */
    private KandyRecord mFullUserID;

    /** Server id of the profile image */
    private UUID mProfileImageServerId;

    private JSONObject mProfilePrivateData;

    public String getUserProfileName() {
        return mName;
    }

    public IKandyImageItem getProfileImage() {
        return mImage;
    }

    public Uri getImageUri() { return mImageUri; }

    public void setProfileImage(IKandyImageItem imageItem) {
        mImage = imageItem;
    }

    /**
     * Delegates to the base class, whose setter can reject the uri with
     * KandyIllegalArgumentException.
     */
    public void setProfileImageUri(Uri uri) throws KandyIllegalArgumentException {
        setImageUri(uri);
    }

    public void setUserProfileDisplayName(String displayName) {
        mName = displayName;
    }

    public UUID getProfileImageServerId() {
        return mProfileImageServerId;
    }

    /**
     * An empty or null id clears the field; any other string must parse as a UUID, since
     * UUID.fromString throws IllegalArgumentException otherwise, and that exception is not caught
     * here or in initFromJson.
     */
    public void setProfileImageServerId(String imageServerId) {
        mProfileImageServerId = TextUtils.isEmpty(imageServerId) ? null : UUID.fromString(imageServerId);
    }

    @Override
    public void initFromJson(JSONObject data) {
        // Each key is handled on its own, so one bad field is logged and skipped while the rest
        // still load; keys absent from data leave current values as they are. data must not be
        // null, as has() is called on it directly.
        if (data.has("first_name")) {
            try {
                setUserProfileDisplayName(data.getString("first_name"));
            } catch (JSONException ex) {
                KandyLog.w(TAG, ": initFromJSON: failed parse result" + ex.getLocalizedMessage());
            }
        }
        if (data.has("image_details")) {
            try {
                setProfileImageServerId(data.getString("image_details"));
            } catch (JSONException ex) {
                KandyLog.w(TAG, ": initFromJSON: failed parse result" + ex.getLocalizedMessage());
            }
        }
        if (data.has("full_user_id")) {
            try {
                String fullUserId = data.getString("full_user_id");
                setFullUserID(new KandyRecord(fullUserId));
            } catch (JSONException ex) {
                KandyLog.w(TAG, ": initFromJSON: failed parse result" + ex.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, ": initFromJSON: failed parse result" + e.getLocalizedMessage());
            }
        }

        // "user_private_data" wins over "user_data" when both are present; if the chosen key holds
        // a non-object value, the previous private data is kept.
        try {
            if (data.has("user_private_data") || data.has("user_data"))
                mProfilePrivateData = data.getJSONObject(data.has("user_private_data") ?
                        "user_private_data" : "user_data");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        // Empty parts still leave their separators, so a profile with only the name x prints
        // "user_profile: [first_name:x ,  , ]".
        StringBuilder builder = new StringBuilder();

        builder.append("user_profile: [");

        if (!TextUtils.isEmpty(mName)) {
            builder.append( "first_name" + ":" + mName);
        }
        builder.append(" , ");
        if (mProfileImageServerId != null) {
            builder.append( "image_details" + ":" + mProfileImageServerId.toString());
        }
        builder.append(" , ");
        if (mFullUserID != null) {
            builder.append( "full_user_id" + ":" + mFullUserID.getUri());
        }

        builder.append("]");

        return builder.toString();
    }

    public KandyRecord getFullUserID() {
        return mFullUserID;
    }

    public void setFullUserID(KandyRecord userID) {
        mFullUserID = userID;
    }

    @Override
    public JSONObject toJson() {
        // Only a non-empty name, a set image server id and non-null private data are emitted,
        // under the keys the server sends, except that private data always goes out as
        // "user_private_data" even when it was read from "user_data".
        JSONObject jSONObject = new JSONObject();
        if (!TextUtils.isEmpty(mName)) {
            try {
                jSONObject.put("first_name", mName);
            } catch (JSONException ex) {
                KandyLog.e(TAG, "toJson: " + ex.getLocalizedMessage());
            }
        }
        if (mProfileImageServerId != null) {
            try {
                jSONObject.put("image_details", mProfileImageServerId.toString());
            } catch (JSONException ex) {
                KandyLog.e(TAG, "toJson: " + ex.getLocalizedMessage());
            }
        }

        if (mProfilePrivateData != null) {
            try {
                jSONObject.put("user_private_data", mProfilePrivateData);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJson: " + e.getLocalizedMessage());
            }
        }

        return jSONObject;

    }

    public JSONObject getProfilePrivateData() {
        return mProfilePrivateData;
    }

    public void setProfilePrivateData(JSONObject data) {
        mProfilePrivateData = data;
    }

}
