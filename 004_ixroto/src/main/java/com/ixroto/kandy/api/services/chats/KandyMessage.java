/*
 * Models one chat message: recipient, sender, message type, payload and an incoming flag. Outgoing
 * messages come from the constructors with a caller-supplied payload and no sender. Incoming ones
 * are filled by initFromJson, which reads the sender, marks the message incoming, picks a payload
 * class from contentType and hands it the nested message object. toJson reverses this into a
 * two-level object: the message fields, including the payload under its own message key, sit
 * inside an outer message key. Both JSON methods pass through the base class first.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.c.a.f;
import com.ixroto.kandy.c.a.g;
import com.ixroto.kandy.c.b.d.b.a.b;
import com.ixroto.kandy.c.b.d.b.a.d;
import com.ixroto.kandy.c.b.d.b.a.e;
import com.ixroto.kandy.c.b.d.b.a.i;
import com.ixroto.kandy.c.b.d.b.a.j;
import com.ixroto.kandy.c.b.d.b.c;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMessage extends f implements IKandyMessage {

    /**
     * Tag passed as the first argument to every com.ixroto.kandy.f.c call in this class.
     */
    private static final String TAG = KandyMessage.class.getSimpleName();

    //members
    private c type;
    private KandyRecord recipient;
    private KandyRecord sender;
    /**
     * Payload; replaced by the second constructor and by initFromJson according to contentType.
     */
    private com.ixroto.kandy.c.b.d.b.a.c data;
    /**
     * False for constructed messages, set true by initFromJson even when parsing later stops
     * early.
     */
    private boolean isIncoming;

    /**
     * Type starts as c.CHAT and sender stays null, so toJson omits sender until setSender is
     * called.
     */
    public KandyMessage(KandyRecord recipient, String messageText) {
        init();
        this.recipient = recipient;
        this.data = new i(messageText);
        this.isIncoming = false;
    }

    /**
     * The delegated call sets the type and recipient and builds a text payload, which is then
     * replaced. A null messageData throws NullPointerException. A payload that is not a
     * com.ixroto.kandy.c.b.d.b.a.c throws ClassCastException.
     */
    public KandyMessage(KandyRecord recipient, IKandyMessageData messageData) {
        this(recipient, messageData.getMessage());
        this.data = (com.ixroto.kandy.c.b.d.b.a.c) messageData;
    }

    private void init() {
        type = c.CHAT;
    }

    public c getMessageType() {
        return type;
    }

    public void setType(c type) {
        this.type = type;
    }

    public KandyRecord getRecipient() {
        return recipient;
    }

    public void setRecipient(KandyRecord recipient) {
        this.recipient = recipient;
    }

    public KandyRecord getSender() {
        return sender;
    }

    public void setSender(KandyRecord sender) {
        this.sender = sender;
    }

    public com.ixroto.kandy.c.b.d.b.a.c getData() {
        return data;
    }

    public void setData(com.ixroto.kandy.c.b.d.b.a.c data) {
        this.data = data;
    }

    public boolean isIncoming() {
        return this.isIncoming;
    }

    public void setIncoming(boolean incoming) {
        this.isIncoming = incoming;
    }

    /**
     * Returns g.MESSAGE whatever the message type is.
     */
    public g getEventType() {
        return g.MESSAGE;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        // incoming message object holds "sender" (user_id, domain_name, full_user_id),
        // "contentType" and the content itself under "message"
        JSONObject senderJson = new JSONObject();
        // On a missing or non-object sender, senderJson stays the empty object, so the lookups
        // below fail and leave each field null instead of throwing NullPointerException.
        try {
            senderJson = data.getJSONObject("sender");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        String senderName = null;
        // Each key is read in its own try, so one missing key does not skip the others.
        try {
            senderName = senderJson.getString("user_id");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        String senderDomain = null;
        try {
            senderDomain = senderJson.getString("domain_name");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        String fullUserId = null;
        try {
            fullUserId = senderJson.getString("full_user_id");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        try {
            // If KandyRecord rejects the values, the exception is caught and sender keeps its
            // earlier value.
            this.sender = new KandyRecord(senderName, senderDomain, KandyRecordType.COMMUNITY);
        } catch (KandyIllegalArgumentException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        this.isIncoming = true;

        String mimeType = null;
        try {
            mimeType = data.getString("contentType");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        // Without contentType the payload set by the constructor is kept and message is not read.
        if (mimeType == null) {
            com.ixroto.kandy.f.c.c(TAG, "initFromJson:  no data type (contentType) in massage");
            return;
        }

        JSONObject message = null;
        try {
            // A missing message key leaves message null, and that null is still passed to the
            // payload after the switch.
            message = data.getJSONObject("message");
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        KandyMessageDataType mediaType = KandyMessageDataType.UNKNOWN;
        try {
            // Upper-casing with Locale.US makes "image" map to IMAGE on any device locale; an
            // unmatched name throws, and mediaType stays UNKNOWN.
            mediaType = KandyMessageDataType.valueOf(mimeType.toUpperCase(Locale.US));
        } catch (Exception e) {
            com.ixroto.kandy.f.c.b(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

        switch (mediaType) {
            case AUDIO:
                this.data = new b();
                break;
            case CONTACT:
                this.data = new d();
                break;
            case FILE:
                this.data = new e();
                break;
            case IMAGE:
                this.data = new com.ixroto.kandy.c.b.d.b.a.f();
                break;
            case LOCATION:
                this.data = new com.ixroto.kandy.c.b.d.b.a.g();
                break;
            case TEXT:
                // Starts from an empty string; the initFromJson call after the switch fills it
                // from message.
                this.data = new i("");
                break;
            case VIDEO:
                this.data = new j();
                break;
            case UNKNOWN:
            // Unknown types get an empty-string payload and return before the message object is
            // parsed.
            default:
                com.ixroto.kandy.f.c.c(TAG, "initFromJson:  unknown mime type in massage");
                this.data = new i("");
                return;
        }
        this.data.initFromJson(message);
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        if (type != null) {
            try {
                // messageType is written only when type is non-null, so setType(null) drops the
                // key.
                result.put("messageType", type.a());
            } catch (JSONException e) {
                com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Sender and recipient are both sent as URIs; a null record or null URI omits the key.
        if (sender != null && sender.getUri() != null) {
            try {
                result.put("sender", sender.getUri());
            } catch (JSONException e) {
                com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (recipient != null && recipient.getUri() != null) {
            try {
                result.put("destination", recipient.getUri());
            } catch (JSONException e) {
                com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        JSONObject dataForSend = null;
        if (data != null) {
            dataForSend = data.toJson();
            try {
                // Lower-cased enum name, for example IMAGE becomes "image", which initFromJson
                // upper-cases back.
                result.put("contentType", data.getMediaType().toString().toLowerCase(Locale.ENGLISH));
            } catch (JSONException e) {
                com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        JSONObject retVal = new JSONObject();
        try {
            // With no payload dataForSend is null, and org.json put with a null value removes the
            // key rather than storing null.
            result.put("message", dataForSend);
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            // Result is wrapped once more, giving {"message": {..., "message": payload}}.
            retVal.put("message", result);
        } catch (JSONException e) {
            com.ixroto.kandy.f.c.a(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return retVal;
    }

}
