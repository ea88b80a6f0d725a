/*
 * SMS sent through Kandy: the recipient record comes from the destination number, and the source
 * is kept as the title. Serialization adds source, destination, message item and UUID to the
 * parent's JSON and wraps it under an outer "message" key. Such messages are never history events.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.TextMediaItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents SMS message that is sent by Kandy 
 *
 */
public class KandySMSMessage extends ChatMessage {

    private static final String TAG = KandySMSMessage.class.getSimpleName();

    private String mTitle;
    private String mDestination;

    public KandySMSMessage(String destination, String source, String text) throws KandyIllegalArgumentException {
        // A single space is passed as the record's second argument; a
        // KandyIllegalArgumentException from the record propagates out of this constructor.
        super(new KandyRecord(destination, " "), text);
        this.mTitle = source;
        this.mDestination = destination;
    }

    public String getDestination() {
        return mDestination;
    }

    public KandyMessageType getMessageType() {
        return KandyMessageType.SMS;
    }

    public String getMessage() {
        // Assumes the parent stored the text as a TextMediaItem; any other item type throws
        // ClassCastException here.
        return ((TextMediaItem)getMediaItem()).getMessage();
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public JSONObject toJson() {
        JSONObject messageParams = super.toJson();
        JSONObject smsMessageParams = null;
        JSONObject itemJson = null;

        if (this.mTitle != null) {
            try {
                messageParams.put("source", this.mTitle);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (this.mDestination != null) {
            try {
                messageParams.put("destination", this.mDestination);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Without a media item, itemJson stays null, and org.json's put with a null value removes
        // the "message" key instead of storing it.
        if (mediaItem != null)
            itemJson = mediaItem.toJson();

        smsMessageParams = new JSONObject();
        try {
            messageParams.put("message", itemJson);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            messageParams.put("UUID", this.getUUID().toString());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        // Each put has its own guard, so a failure is logged and the rest still go in. The result
        // looks like {"message": {parent fields, "source", "destination", "message", "UUID"}}.
        try {
            smsMessageParams.put("message", messageParams);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return smsMessageParams;
    }

    @Override
    public boolean isHistoryEvent() {
        return false;
    }
}
