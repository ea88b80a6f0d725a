/*
 * SMS form of a chat message that keeps the phone destination and a sender title, reports type SMS
 * and stays out of history. toJson takes the parent's JSON, adds source, destination, media and
 * UUID fields, then nests the result under an outer "message" key.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.TextMediaItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Extends the chat message and adds support to create an SMS Message.</p>
 */
public class KandySMSMessage extends ChatMessage {
    private static final String TAG = "KandySMSMessage";

    private String mTitle;
    private String mDestination;

    /**
     * <p>Class constructor.</p>
     * @param destination Phone number (recipient Uri).
     * @param title SMS title (displayed as the SMS sender)
     * @param message SMS Message
     * @throws KandyIllegalArgumentException
     */
    public KandySMSMessage(String destination, String title, String message) throws KandyIllegalArgumentException {
        // The recipient record is built from the destination with a single-space second argument;
        // the raw destination is also kept for toJson.
        super(new KandyRecord(destination, " "), message);
        mTitle = title;
        mDestination = destination;
    }

    /**
     * <p>Returns destination.</p>
     * @return destination
     */
    public String getDestination() {
        return mDestination;
    }

    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.SMS;
    }

    public String getMessage() {
        // Assumes the media item is a TextMediaItem, as the text constructor produces; any other
        // item type throws ClassCastException.
        return ((TextMediaItem)this.getMediaItem()).getMessage();
    }

    /**
     * <p>Returns message title.</p>
     * @return message title
     */
    public String getTitle() {
        return this.mTitle;
    }

    @Override
    public boolean isHistoryEvent() {
        // Always false, so SMS messages never count as history events.
        return false;
    }

    @Override
    public JSONObject toJson() {

        JSONObject messageItemJson = super.toJson();

        // Each put sits in its own try block, so one failure only logs a warning and the remaining
        // fields are still written; a null title or destination is simply left out.
        try {
            if (mTitle != null) {
                messageItemJson.put("source", mTitle);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            if (mDestination != null) {
                messageItemJson.put("destination", mDestination);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }


        JSONObject mediaItemJson = null;
        JSONObject messageJson = new JSONObject();

        // With no media item, mediaItemJson stays null, and org.json's put with a null value
        // removes the "message" key instead of storing null.
        if (mediaItem != null) {
            mediaItemJson = mediaItem.toJson();
        }

        try {
            messageItemJson.put("message", mediaItemJson);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            messageItemJson.put("UUID", getUUID().toString());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        // Result shape: {"message": {parent fields, "source", "destination", "message": media
        // JSON, "UUID"}}.
        try {
            messageJson.put("message", messageItemJson);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return messageJson;
    }
}
