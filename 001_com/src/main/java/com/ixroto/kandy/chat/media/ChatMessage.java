/*
 * Models one chat message (recipient, sender, a single media item and an incoming flag) and
 * converts it to and from the JSON the chat service exchanges. Locally built messages start as
 * outgoing with a text item, or with a caller-supplied item. initFromJson fills a received
 * message: it resolves the recipient as a group or a contact, reads the sender, marks the message
 * incoming, then picks a media item class from "contentType" and lets that item read the nested
 * "message" object. toJson does the reverse and wraps the result in an outer object under
 * "message".
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for Chat message
 * <p/>
 * It contains all common parameters for any parts of chat
 *
 */
public abstract class ChatMessage extends BaseKandyEvent implements IKandyMessage {
    /* ===================================== DATA ===================================== */

    private static final String TAG = ChatMessage.class.getSimpleName();

    /**
     * Set by the constructors or by initFromJson; a failed parse leaves the value it already had.
     */
    protected KandyRecord recipient;
    /**
     * Only setSender and initFromJson assign this; toJson does not read it.
     */
    protected KandyRecord sender;
    /**
     * Typed as MessageItemBase, so every assignment casts, and an IKandyMediaItem of another class
     * fails with ClassCastException.
     */
    protected MessageItemBase mediaItem;
    /**
     * False for messages built here, true once initFromJson has run.
     */
    protected boolean isIncoming;

    /* ===================================== DATA ===================================== */

    /* =================================== METHODS =================================== */

    /**
     * Creates chat message based on given destination and text/type
     *
     * @param recipient     particular message destination of sender
     * @param messageText   message content text
     */
    public ChatMessage(KandyRecord recipient, String messageText) {
        // The media item is always a text item at first, even when messageText is null.
        super();

        this.recipient = recipient;
        this.mediaItem = new TextMediaItem(messageText);
        this.isIncoming = false;
    }

    /**
     * Creates chat message based on given destination and chat media item
     *
     * @param recipient particular message destination
     * @param data      {@link IKandyMediaItem}
     */
    public ChatMessage(KandyRecord recipient, IKandyMediaItem data) {
        // The delegated call builds a throwaway text item from the item's own text; the next line
        // replaces it with data itself. Null data gives a null mediaItem, which toJson handles by
        // writing no contentType.
        this(recipient, (data != null) ? data.getMessage() : null);

        this.mediaItem = (MessageItemBase) data;
    }

    /**
     * Returns the recipient of this chat message
     *
     * @return {@link KandyRecord}
     */
    @Override
    public KandyRecord getRecipient() {
        return recipient;
    }

    /**
     * Set the recipient
     *
     * @param recipient {@link KandyRecord}
     */
    public void setRecipient(KandyRecord recipient) {
        this.recipient = recipient;
    }

    /**
     * Returns the sender of this chat message
     *
     * @return {@link KandyRecord}
     */
    @Override
    public KandyRecord getSender() {
        return sender;
    }

    /**
     * Set the sender
     *
     * @param sender {@link KandyRecord}
     */
    public void setSender(KandyRecord sender) {
        this.sender = sender;
    }

    /**
     * Gets the content of this chat message
     *
     * @return {@link IKandyMediaItem}
     */
    @Override
    public IKandyMediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Sets the content of this chat message
     *
     * @param data {@link IKandyMediaItem}
     */
    public void setMediaItem(IKandyMediaItem data) {
        this.mediaItem = (MessageItemBase) data;
    }

    /**
     * Return incoming or not chat message flag
     *
     * @return True if incoming false if sent by self
     */
    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    /**
     * Set the incoming flag
     *
     * @param isIncoming shows whether message is incoming(received) or sent
     */
    public void setIncoming(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    /**
     * Every subclass reports the same event type unless it overrides this.
     */
    @Override
    public EventType getEventType() {
        return EventType.CHAT_MESSAGE;
    }

    /**
     * Init properties from JSON object
     *
     * @param json {@link org.json.JSONObject}
     */
    @Override
    public void initFromJson(JSONObject json) {
        // Base event fields are read first; the rest of this method only adds chat-specific
        // fields.
        super.initFromJson(json);

        // Set message recipient
        boolean isGroup = json.has("group_id");
        // A "group_id" key decides the recipient kind: its value is normalized and typed GROUP;
        // otherwise "destination" is used as-is and typed CONTACT. Either failure only logs.
        if (isGroup) {
            try {
                String groupId = json.getString("group_id");
                String normalizedUri = KandyRecord.normalize(groupId);
                recipient = new KandyRecord(normalizedUri, KandyRecordType.GROUP);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.w(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        } else {
            try {
                String recipientUri = json.getString("destination");
                recipient = new KandyRecord(recipientUri, KandyRecordType.CONTACT);
            } catch (JSONException e) {
                KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e(TAG, "initFromJson: isGroup: " + isGroup + " " + e.getLocalizedMessage(), e);
            }
        }

        // Set message sender
        String senderUri = null;
        try {
            // The sender is nested, as {"sender": {"full_user_id": ...}}; a missing object or key
            // leaves sender unchanged.
            JSONObject senderObj = json.getJSONObject("sender");
            senderUri = senderObj.getString("full_user_id");
            sender = new KandyRecord(senderUri, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Set incoming
        this.isIncoming = true;

        // get chat message data type
        String dataType = null;
        // Without "contentType" the method returns before reading any media, so mediaItem keeps
        // its previous value.
        try {
            dataType = json.getString("contentType");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        if (dataType == null) {
            KandyLog.w(TAG, "initFromJson:  no data type (contentType) in massage");
            return;
        }

        // A missing "message" object is not fatal: the item is still created but not populated
        // (see the check before initFromJson below).
        JSONObject data = null;
        try {
            data = json.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        KandyMessageMediaItemType type = KandyMessageMediaItemType.UNKNOWN;
        try {
            // Matching is case-insensitive through upper-casing: "video" becomes VIDEO and selects
            // VideoMediaItem. A value with no enum constant, such as "sticker", makes valueOf
            // throw; the catch leaves type as UNKNOWN.
            type = KandyMessageMediaItemType.valueOf(dataType.toUpperCase(Locale.US));
        } catch (Exception e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        switch (type) {
            case IMAGE: {
                mediaItem = new ImageMediaItem();
            }
            break;
            case TEXT: {
                mediaItem = new TextMediaItem("");
            }
            break;
            case AUDIO: {
                mediaItem = new AudioItem();
            }
            break;
            case CONTACT: {
                mediaItem = new ContactItem();
            }
            break;
            case CUSTOM: {
                mediaItem = new CustomItem();
            }
            break;
            case FILE: {
                mediaItem = new FileItem();
            }
            break;
            case LOCATION: {
                mediaItem = new LocationMediaItem();
            }
            break;
            case VIDEO: {
                mediaItem = new VideoMediaItem();
            }
            break;
            // Unrecognized content becomes an empty text item, and the return skips reading the
            // payload, since no class is known to parse it.
            case UNKNOWN:
            default: {
                KandyLog.w(TAG, "initFromJson:  unknown mime type in massage");
                mediaItem = new TextMediaItem("");
                return;
            }
        }

        // Each item class reads its own keys from the nested object.
        if (data != null) {
            mediaItem.initFromJson(data);
        }
    }

    /**
    *  Convert object to JSON
    *
    *  @return {@link JSONObject}
    */
    @Override
    public JSONObject toJson() {
        // Starts from the base event's JSON and adds the chat fields to that same object.
        JSONObject json = super.toJson();
        {
            try {
                json.put("messageType", getMessageType());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
            // The sender written is the current session user's id, not the sender field, so every
            // message serialized here is presented as sent by the local user.
            String senderUri = Kandy.getSession().getKandyUser().getUserId();
            if (senderUri != null) {
                try {
                    json.put("sender", senderUri);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (recipient != null && recipient.getUri() != null) {
                // Groups are addressed by user name under "group_id", contacts by full URI under
                // "destination".
                if (KandyRecordType.GROUP.equals(recipient.getType())) {
                    try {
                        json.put("group_id", recipient.getUserName());
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                    }
                } else {
                    try {
                        json.put("destination", recipient.getUri());
                    } catch (JSONException e) {
                        KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                    }
                }
            }
        }

        JSONObject content = null;

        if (mediaItem != null) {
            content = mediaItem.toJson();
            try {
                // Lower-casing the type name mirrors the upper-casing in initFromJson, so, for
                // example, an image is sent as "image".
                json.put("contentType", mediaItem.getMediaItemType().toString().toLowerCase(Locale.ENGLISH));
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        try {
            json.put("message", content);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        // The whole message is nested one level down: {"message": {..., "message": content}}.
        // initFromJson reads its fields from the top level of whatever it is given, so it takes
        // the inner object, not this wrapper.
        JSONObject jsonMain = new JSONObject();
        try {
            jsonMain.put("message", json);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return jsonMain;
    }

    /* =================================== METHODS =================================== */
}
