/*
 * Typing-indication private item: it holds a typing state and an optional content type. It reads
 * both from a nested "message" object in incoming JSON, and writes them as flat "state" and
 * "contentType" fields onto the JSON built by the base item. The constructors and setters fill the
 * same two fields that toJson reads.
 */
package com.ixroto.kandy.api.services.events;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.api.PrivateItemType;
import com.ixroto.kandy.privateconversation.BasePrivateItem;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyTypingIndicationItem extends BasePrivateItem {

    /*
     *	========== Constants
     */
    /**
     * Simple name for log entries of this class
     */
    private final static String TAG = "KandyTypingIndicationItem";

    /*
     *	========== Variable
     */
    private KandyUserTypingIndicationState mState;
    private String mContentType;

    /*
     *  ========== Constructors
     */
    public KandyTypingIndicationItem() {

    }

    public KandyTypingIndicationItem(KandyUserTypingIndicationState vState) {
        mState = vState;
    }

    public KandyTypingIndicationItem(KandyUserTypingIndicationState vState, String contentType) {
        mState = vState;
        mContentType = contentType;
    }

    /*
     *	========== Methods
     */
    @Override
    public PrivateItemType getPrivateItemType() {
        return PrivateItemType.TYPING;
    }

    /**
     * Because the id is regenerated on each call, two calls on the same item give different
     * values, so it cannot serve as a stable key for the item.
     */
    @Override
    public String getSessionId() {
        // A new random session id on every call
        return UUID.randomUUID().toString();
    }

    /**
     * Unlike toJson, this does not call the base class and reads only under "message". A missing
     * "message" leaves both fields unchanged, and a missing state or content type leaves just that
     * field unchanged.
     */
    @Override
    public void initFromJson(JSONObject data) {

        JSONObject messageJson = null;
        try {
            messageJson = data.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        if (messageJson != null) {
            try {
                this.mState = KandyUserTypingIndicationState.byState(messageJson.getString("state"));

            } catch (JSONException e) {
                KandyLog.e(TAG, "initFromJson:  missing state");
            }

            try {
                mContentType = messageJson.getString("contentType");

            } catch (JSONException e) {
                KandyLog.e(TAG, "initFromJson:  missing contentType");
            }
        }
    }

    @Override
    public JSONObject toJson() {

        // Fields are added to the base item's JSON rather than to a new object, so state and
        // content type sit beside whatever the base writes.
        JSONObject jsonData = super.toJson();
        try {
            jsonData.put("state", mState.getState());

        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        // A null or empty content type is left out of the output with a warning, so the output
        // carries only the state.
        if (!TextUtils.isEmpty(mContentType)) {
            try {
                jsonData.put("contentType", mContentType);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.w(TAG, "toJson:  mContentType is empty = " + mContentType);
        }

        return jsonData;
    }

    /*
     * =============================Setters & Getters=============================
     */
    /**
     * Sets a content type for the message that the user types
     *
     * @param vContentType A content type for the message that the user types
     */
    public void setContentType(String vContentType) {
        this.mContentType = vContentType;
    }

    /** Sets user's state */
    public void setState(KandyUserTypingIndicationState vState) {
        this.mState = vState;
    }

    /** Gets user's state */
    public KandyUserTypingIndicationState getState() {
        return mState;
    }

    /** Gets a content type for the message that the user types */
    public String getContentType() {
        return mContentType;
    }

    @Override
    public String toString() {
        return "KandyTypingIndicationItem{" +
                "State =" + mState +
                ", ContentType= " + mContentType +
                '}';
    }
}
