/*
 * Models a chat message as an event that carries a recipient, an optional sender and one media
 * item, and converts it to and from JSON. Outgoing messages come from the constructors, which mark
 * them not incoming. Incoming messages are filled by initFromJson, which sets the recipient from
 * group_id or destination, reads the sender, marks the message incoming, picks the media item
 * class from contentType, and then hands that item the nested message object. toJson writes the
 * opposite fields, uses the signed-in user's id as the sender, and wraps the result in an outer
 * object under the key message.
 */
package com.ixroto.kandy.chat.transfer.message;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represent abstract future message, can be
 * extended to represent concrete message like text, image, video etc.
 */
public abstract class ChatMessage extends KandyEvent implements IKandyMessage {
    private static final String TAG = "KandyMessage";

    /**
     * Destination URI where to send this message
     */
    protected KandyRecord recipient;

    /**
     * KandyRecord of the message sender,
     * set only for incoming messages
     */
    protected KandyRecord sender;

    /**
     * Actual message data (text message, image message etc.)
     */
    protected BaseMessageData mediaItem;

    /**
     * Ctor
     *
     * @param recipient destination user, or a group record of type
     *                  {@link KandyRecordType#GROUP} for a group chat
     * @param message   actual text message
     */
    public ChatMessage(final KandyRecord recipient, final String message) {
        this.recipient = recipient;
        // A message built from plain text always starts with a TextMediaItem, and the second
        // constructor replaces that item straight after.
        this.mediaItem = new TextMediaItem(message);
        // isIncoming is inherited, and outgoing messages keep it false until initFromJson sets it
        // to true.
        isIncoming = false;
    }


    public ChatMessage(KandyRecord recipient, IKandyMediaItem data) {
        // The text of data, or null, first seeds a temporary TextMediaItem through the other
        // constructor, and the next line replaces it with data itself. An item that is not a
        // BaseMessageData fails the cast with a ClassCastException. Null data leaves mediaItem
        // null, so toJson then writes no contentType.
        this(recipient, null != data ? data.getMessage() : null);
        mediaItem = (BaseMessageData) data;
    }

    /**
     * Get destination URI
     *
     * @return destination URI
     * @see KandyRecord#getType()
     */
    public KandyRecord getRecipient() {
        return recipient;
    }

    public void setRecipient(final KandyRecord recipient) {
        this.recipient = recipient;
    }

    /**
     * Get sender full userURI
     *
     * @return sender full userURI
     */
    public KandyRecord getSender() {
        return sender;
    }

    public void setSender(final KandyRecord sender) {
        this.sender = sender;
    }

    /**
     * Get message media item
     *
     * @return message media item
     */
    public IKandyMediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(final IKandyMediaItem data) {
        // The constructor's cast rule applies here too: the item must be a BaseMessageData
        // subclass or a ClassCastException is thrown, and null is accepted.
        this.mediaItem = (BaseMessageData) data;
    }

    /**
     * Flag indicating message direction
     *
     * @return true  if message was sent to me, false otherwise
     */
    public boolean isIncoming() {
        return isIncoming;
    }

    @Override
    public EventType getEventType() {
        return EventType.CHAT_MESSAGE;
    }

    /**
     * Initialize object's fields from the provided json
     *
     * @param json json representation of the object which will be parsed and used to initialize
     *             associated object fields
     *
     */
    public void initFromJson(final JSONObject json) {
        super.initFromJson(json);
        // A group_id key takes priority, and when it is present destination is not read at all.
        boolean isGroup = json.has("group_id");

        if (isGroup) {
            try {
                // The group id is normalized before the GROUP record is built. A missing or
                // rejected value is only logged and leaves recipient unchanged.
                final String normalizedGroId = KandyRecord.normalize(json.getString("group_id"));
                recipient = new KandyRecord(normalizedGroId, KandyRecordType.GROUP);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.w(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        } else {
            try {
                // Contact recipients take the destination URI as given, with no normalization.
                final String uri = json.getString("destination");
                recipient = new KandyRecord(uri, KandyRecordType.CONTACT);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // The sender must be a nested object that holds full_user_id. A missing or
            // plain-string sender fails getJSONObject and leaves sender unchanged.
            final String uri = json.getJSONObject("sender").getString("full_user_id");
            sender = new KandyRecord(uri, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // The message is marked incoming even when the recipient or sender parsing above failed,
        // and before contentType is checked.
        isIncoming = true;

        String type = null; //"contentType"
        try {
            type = json.getString("contentType");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        if (type == null) {
            KandyLog.w(TAG, "initFromJson:  no data type (contentType) in massage");
            // Without contentType the existing media item is left untouched and the nested message
            // object is never read.
            return;
        }

        // If "message" is absent, messageObj stays null and the media item keeps its defaults.
        JSONObject messageObj = null;
        try {
            messageObj = json.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        KandyMessageMediaItemType mediaItemType = KandyMessageMediaItemType.UNKNOWN;
        try {
            // The name is upper-cased with a fixed locale before the enum lookup, so "image"
            // becomes IMAGE on every device. A name with no matching constant makes valueOf throw
            // IllegalArgumentException, which is caught and leaves the type as UNKNOWN.
            mediaItemType = KandyMessageMediaItemType.valueOf(type.toUpperCase(Locale.US));
        } catch (Exception e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Each known type gets a fresh, empty item, which the nested message object fills below.
        switch (mediaItemType) {
            case IMAGE:
                mediaItem = new ImageMessageData();
                break;
            case VIDEO:
                mediaItem = new VideoMediaItem();
                break;
            case AUDIO:
                mediaItem = new AudioMessageData();
                break;
            case FILE:
                mediaItem = new FileMessageData();
                break;
            case LOCATION:
                mediaItem = new LocationMessageData();
                break;
            case CONTACT:
                mediaItem = new ContactMessageData();
                break;
            case TEXT:
                mediaItem = new TextMediaItem("");
                break;
            case CUSTOM:
                mediaItem = new CustomMessageData();
                break;
            case UNKNOWN:
            default:
                KandyLog.w(TAG, "initFromJson:  unknown mime type in massage");
                // An unknown type ends with an empty text item and returns early, so the nested
                // message object is never parsed.
                mediaItem = new TextMediaItem("");
                return;
        }

        if (messageObj != null) {
            mediaItem.initFromJson(messageObj);
        }
    }

    /**
     * Serialize current object into json.
     *
     * @return json representation of this object
     */
    public JSONObject toJson() {
        JSONObject result = super.toJson();

        try {
            // The value of getMessageType is stored under messageType.
            result.put("messageType", getMessageType());
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        String str;
        // The sender is written as the current session user's id in plain string form, not as the
        // nested full_user_id object that initFromJson reads. The field is omitted when the id is
        // null.
        if ((str = Kandy.getSession().getKandyUser().getUserId()) != null) {
            try {
                result.put("sender", str);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        /**
         * destination
         */
        if (null != recipient && null != recipient.getUri()) {
            // Group recipients are written by user name under group_id, matching the group_id
            // branch of initFromJson. Every other record type goes under destination by URI.
            if (KandyRecordType.GROUP.equals(recipient.getType())) {
                final String normalizedGroId = recipient.getUserName();
                try {
                    result.put("group_id", normalizedGroId);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            } else {
                try {
                    result.put("destination", recipient.getUri());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

        JSONObject message = null;
        if (null != mediaItem) {
            message = mediaItem.toJson();

            try {
                // The enum name is lower-cased, so IMAGE becomes image, and initFromJson
                // upper-cases it back. The fixed locale keeps that round trip the same on every
                // device.
                result.put("contentType", mediaItem.getMediaItemType().toString().toLowerCase(Locale.ENGLISH));
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        final JSONObject obj = new JSONObject();
        try {
            // When mediaItem is null, message stays null. org.json's put with a null value removes
            // the key, so no message field appears.
            result.put("message", message);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            // The whole payload is nested one level down under message, so the returned object is
            // not the flat shape that initFromJson reads.
            obj.put("message", result);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return obj;
    }
}
