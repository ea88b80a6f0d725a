/*
 * Represents a private event that carries one private item, such as a wakeup, typing indication or
 * unknown payload, to a contact or a group. Incoming JSON is parsed by initFromJson into sender,
 * target and an item chosen by the message type. The item then parses the same JSON itself.
 * Outgoing events are serialized by toJson into a nested object, and the session id is delegated
 * to the item.
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;
import com.ixroto.kandy.events.api.PrivateItemRequest;
import com.ixroto.kandy.events.api.PrivateItemType;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateEvent extends KandyEvent {

    /**
     * For incoming events this is a GROUP record when "group_id" is present and a CONTACT record
     * otherwise.
     */
    private KandyRecord target;

    /**
     * Only initFromJson sets this, always as a CONTACT built from sender.full_user_id.
     */
    private KandyRecord sender;

    PrivateItemRequest item;

    /**
     * Leaves target, sender and item null until initFromJson fills them.
     */
    public PrivateEvent() {
    }

    public PrivateEvent(KandyRecord target,
                        PrivateItemRequest item) {
        // A null target leaves the inherited destination unset, so toJson writes no addressing
        // field.
        if (target != null) {
            destination = target.getUri();
            this.target = target;
        }
        this.item = item;
    }

    @Override
    public final EventType getEventType() {
        return EventType.PRIVATE;
    }

    public final PrivateItemRequest getItem() {
        return item;
    }

    public final KandyRecord getTarget() {
        return target;
    }

    public final KandyRecord getSender() {
        return sender;
    }

    @Override
    public final String getSessionId() {
        // The item's id takes priority. For example, an UnknownPrivateItem item makes this return
        // null rather than the inherited id.
        if (item == null) {
            return super.getSessionId();
        } else {
            return item.getSessionId();
        }
    }

    @Override
    public final void initFromJson(JSONObject incomingEvent) {
        super.initFromJson(incomingEvent);

        // Each lookup sits in its own try block, so a missing part is only logged and parsing goes
        // on with the rest.
        JSONObject messageObject = null;
        try {
            messageObject = incomingEvent.getJSONObject("message");
        } catch (JSONException e) {
            KandyLog.w("KandyPrivateEvent", "initFromJson:  " +
                    e.getLocalizedMessage());
        }
        String type = null;
        try {
            if (messageObject != null) {
                type = messageObject.getString("type");
            }
        } catch (JSONException e) {
            KandyLog.w("KandyPrivateEvent", "createEvent:  message type not " +
                    "found, we " +
                    "just try to ack it " + e.getLocalizedMessage());
        }
        // type stays null when "message" or its "type" is missing, and that null is still passed
        // to PrivateItemType.fromString below.
        if (type == null) {
            KandyLog.w("KandyPrivateEvent", "initFromJson:  " +
                    "no type (type) in massage");
        }

        try {
            String senderId = incomingEvent.getJSONObject("sender").getString
                    ("full_user_id");
            sender = new KandyRecord(senderId, KandyRecordType.CONTACT);
        } catch (JSONException e) {
            KandyLog.w("KandyPrivateEvent", "initFromJson:  "
                    + e.getLocalizedMessage());
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w("KandyPrivateEvent", "initFromJson:  "
                    + e.getLocalizedMessage());
        }

        boolean isGroup = false;
        // The presence of "group_id" alone decides group versus contact. The group id is
        // normalized, while "destination" is used as given.
        if (incomingEvent.has("group_id")) {
            isGroup = true;
            try {
                String groupId = KandyRecord.normalize(incomingEvent.getString("group_id"));
                target = new KandyRecord(groupId, KandyRecordType.GROUP);
            } catch (JSONException e) {
                KandyLog.w("KandyPrivateEvent", "initFromJson:  "
                        + e.getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.w("KandyPrivateEvent", "initFromJson: isGroup: "
                        + isGroup + " " + e.getLocalizedMessage(), e);
            }
        } else {
            try {
                String destinationId = incomingEvent.getString("destination");
                target = new KandyRecord(destinationId, KandyRecordType.CONTACT);
            } catch (JSONException e) {
                KandyLog.w("KandyPrivateEvent", "initFromJson:  " + e
                        .getLocalizedMessage());
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e("KandyPrivateEvent", "initFromJson: isGroup: " +
                        isGroup + " " + e.getLocalizedMessage(), e);
            }
        }
        PrivateItemType itemTypeEnum = PrivateItemType.fromString(type);
        //create the item.
        PrivateItemRequest item;
        // The item class is chosen by type: UNKNOWN and any unlisted value both give
        // UnknownPrivateItem, WAKEUP gives WakeupPrivateItem and TYPING gives
        // KandyTypingIndicationItem.
        switch (itemTypeEnum) {
            case UNKNOWN:
                item = new UnknownPrivateItem();
                break;
            case WAKEUP:
                item = new WakeupPrivateItem();
                break;
            case TYPING:
                item = new KandyTypingIndicationItem();
                break;
            default:
                KandyLog.d("KandyPrivateEvent",
                        "initFromJson:  craete unknomn item default for event type error " +
                                incomingEvent);
                item = new UnknownPrivateItem();
                break;
        }
        // The item parses the whole incoming event, not just the "message" object.
        // WakeupPrivateItem, for instance, reads "UUID" from the top level.
        item.initFromJson(incomingEvent);
        // The field is only replaced after the item has parsed, so getSessionId reflects the fully
        // initialised item.
        this.item = item;
    }

    @Override
    public final JSONObject toJson() {
        // Builds the inner object on top of the superclass fields and wraps it under "message" at
        // the end. A group event gives
        // {"message":{...,"UUID":id,"group_id":userName,"messageType":PRIVATE,"message":{"type":...}}}.
        JSONObject privateItemJson = super.toJson();

        try {
            // The UUID comes from getSessionId, so it is the item's session id whenever an item is
            // present.
            privateItemJson.put("UUID", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A target takes precedence over the raw destination. Group targets are addressed by user
        // name under "group_id", and all other targets by full URI under "destination".
        if (target != null && target.getUri() != null) {
            if (KandyRecordType.GROUP.equals(target.getType())) {
                try {
                    privateItemJson.put("group_id", target.getUserName());
                } catch (JSONException e) {
                    KandyLog.w("KandyPrivateEvent", "toJson:  " +
                            e.getLocalizedMessage(), e);
                }
            } else {
                try {
                    privateItemJson.put("destination", target.getUri());
                } catch (JSONException e) {
                    KandyLog.w("KandyPrivateEvent", "toJson:  " +
                            e.getLocalizedMessage(), e);
                }
            }
        } else if (destination != null) {
            try {
                privateItemJson.put("destination", destination);
            } catch (JSONException e) {
                KandyLog.w("KandyPrivateEvent", "toJson:  " + e
                        .getLocalizedMessage(), e);
            }
        }

        if (sender != null) {
            try {
                privateItemJson.put("sender", sender);
            } catch (JSONException e) {
                KandyLog.w("KandyPrivateEvent", "toJson:  " +
                        e.getLocalizedMessage(), e);
            }
        }

        try {
            // The event type put here is always EventType.PRIVATE.
            privateItemJson.put("messageType", getEventType());
        } catch (JSONException e) {
            KandyLog.w("KandyPrivateEvent", "toJson:  " +
                    e.getLocalizedMessage(), e);
        }
        // toJson is called on item without a null check. Items built on BasePrivateItem return a
        // non-null object.
        JSONObject itemJson = item.toJson();
        if (itemJson != null) {
            try {
                privateItemJson.put("message", itemJson);
            } catch (JSONException e) {
                KandyLog.w("KandyPrivateEvent", "toJson:  " +
                        e.getLocalizedMessage(), e);
            }
        } else {
            KandyLog.d("KandyPrivateEvent", "toJson:  privateItemJson = " +
                    "null , no message" +
                    " section");
        }

        JSONObject message = new JSONObject();
        try {
            message.put("message", privateItemJson);
        } catch (JSONException e) {
            KandyLog.w("KandyPrivateEvent", "toJson:  " +
                    e.getLocalizedMessage(), e);
        }
        return message;
    }
}
