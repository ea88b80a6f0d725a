/*
 * Models a private event exchanged between users, carrying a destination, a sender and one payload
 * item. initFromJson reads the "message" and "sender" sections of an incoming event, logs any
 * missing piece and carries on, then picks the payload class from the message's "type": a
 * WakeupItem for WAKEUP and an UnknownItem for anything else. The chosen item then parses that
 * same message object. toJson builds the outgoing form by adding destination, sender, messageType
 * and the item's JSON to the base JSON, then wraps the result under a single "message" key.
 */
package com.ixroto.kandy.c.c.g.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.events.api.EventServiceProvider;
import com.ixroto.kandy.events.api.WakeupType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private Event that can be sent between users.
 */
public class PrivateEvent extends BaseKandyEvent {
    private static final String LOG_TAG = PrivateEvent.class.getSimpleName();

    private KandyRecord sender;

    /**
     * Payload of the event. The second constructor sets it for outgoing events, and initFromJson
     * replaces it for incoming ones. toJson dereferences it without a check, so it must be
     * non-null before serialization.
     */
    EventServiceProvider item;

    public PrivateEvent() {
        super();
    }

    public PrivateEvent(KandyRecord record, EventServiceProvider item) {
        super();
        // A null record is accepted; destination is then simply not assigned here.
        if (record != null) {
            this.destination = record.getUri();
        }
        this.item = item;
    }

    public EventType getEventType() {
        return EventType.PRIVATE;
    }

    public EventServiceProvider getItem() {
        return item;
    }

    @Override
    public void initFromJson(JSONObject eventJson) {
        // The base class parses its common fields first; only the private-event sections are read
        // below.
        super.initFromJson(eventJson);
        JSONObject jsonMessage = null;
        // A missing "message" section is only logged. jsonMessage and reason then both stay null,
        // and parsing continues.
        try {
            jsonMessage = eventJson.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        String reason = null;
        try {
            reason = jsonMessage != null ? jsonMessage.getString("type") : null;
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "createEvent:  message type not found, we just try to ack it " + e.getLocalizedMessage());
        }

        if (null == reason) {
            KandyLog.w(LOG_TAG, "initFromJson:  no type (type) in massage");
        }
        // sender
        try {
            JSONObject jsonSender = eventJson.getJSONObject("sender");
            String senderNumber = jsonSender.getString("full_user_id");
            sender = new KandyRecord(senderNumber, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(LOG_TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        EventServiceProvider message;
        // reason may be null here. How a null or unrecognized string maps to a constant is left to
        // WakeupType.fromString. Only WAKEUP gets its own item class; UNKNOWN and every other
        // constant fall back to UnknownItem.
        WakeupType wakeupType = WakeupType.fromString(reason);
        switch (wakeupType) {
            case UNKNOWN:
                message = new UnknownItem();
                break;
            case WAKEUP:
                message = new WakeupItem();
                break;
            default:
                KandyLog.d(LOG_TAG, "initFromJson:  craete unknomn item default for event type error " + eventJson);
                message = new UnknownItem();
                break;
        }
        // The item parses the same object that carried "type". For a WAKEUP message, WakeupItem
        // reads session_id from it.
        message.initFromJson(jsonMessage);
        item = message;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        if (destination != null) {
            try {
                json.put("destination", destination);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (destination != null) {
            try {
                json.put("sender", sender);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // Always PRIVATE for this class, since getEventType returns a constant.
            json.put("messageType", getEventType());
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        JSONObject privateItemJson = item.toJson();
        if (privateItemJson != null) {
            try {
                json.put("message", privateItemJson);
            } catch (JSONException e) {
                KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.d(LOG_TAG, "toJson:  " + "privateItemJson = null , no message section");
        }

        // The final shape is {"message": {base fields, destination, sender, messageType,
        // "message": {item fields}}}, so the item's JSON ends up nested two levels down.
        JSONObject jo = new JSONObject();

        try {
            jo.put("message", json);
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return jo;
    }

    /**
     * Returns the sender of the current Event
     *
     * @return - representation of the sender
     */
    public KandyRecord getSender() {
        return sender;
    }

}
