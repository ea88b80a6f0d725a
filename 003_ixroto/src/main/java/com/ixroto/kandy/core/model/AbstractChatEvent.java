/*
 * Base for chat events, carrying the identity and timing every event shares: a UUID, a timestamp,
 * and incoming and history flags. The no-argument constructor draws a random UUID, while the other
 * takes one from the caller. initFromJson and toJson round-trip the UUID and timestamp under the
 * keys "UUID" and "timestamp". Read and received acknowledgements are sent by UUID to the events
 * module reached through KandyCore, and the caller's listener gets the outcome.
 */
package com.ixroto.kandy.core.model;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.util.UuidUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of KandyEvent which contains base event data.
 * 
 * Each {@link AbstractChatEvent} has it own UUID generated for it, 
 * so user of event will be able to identify and track each event.
 * 
 */
public abstract class AbstractChatEvent implements IKandyEvent {

    private static final String TAG = AbstractChatEvent.class.getSimpleName();
    
    protected UUID uuid;
    protected long timestamp;
    /**
     * Starts true, so events count as incoming unless a subclass clears it; isHistoryEvent starts
     * false.
     */
    protected boolean isIncoming = true;
    protected boolean isHistoryEvent;
    
    public AbstractChatEvent() {
        init();
        uuid = UuidUtils.randomUuid();
    }
    
    /**
     * A null uuid is refused with KandyIllegalArgumentException before init runs, so this
     * constructor never yields an event without an id. setUUID, by contrast, accepts null.
     */
    public AbstractChatEvent(UUID uuid) throws KandyIllegalArgumentException {
    
        if (uuid == null) {
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
        
        init();
        
        this.uuid = uuid;
    }
    
    private void init(){
        KandyLog.d(TAG, "init: ");
    }
    
    @Override
    public UUID getUUID() {
        return uuid;
    }
    
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }


    /**
     * Acknowledging receipt deletes the message with this event's UUID through the events module;
     * the listener reports the result.
     */
    @Override
    public void markAsReceived(KandyResponseListener stateListener) {
        KandyCore.getInstance().getModules().getEventsModule().deleteEvent(uuid, stateListener);
    }

    @Override
    public void markAsRead(KandyResponseListener stateListener) {
        // The events module takes a list, so the single id is wrapped in a one-element list.
        ArrayList<UUID> eventIds = new ArrayList<UUID>();
        eventIds.add(uuid);
        KandyCore.getInstance().getModules().getEventsModule().markEventsAsRead(eventIds, stateListener);
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    @Override
    public boolean isHistoryEvent() {
        return isHistoryEvent;
    }

    /**
     * Base events have no session and return null; subclasses can override this.
     */
    @Override
    public String getSessionId() {
        return null;
    }
    
    /**
     * A null object leaves the event unchanged, and each key is optional. A value that fails to
     * read is logged, and the field keeps what it had, such as the UUID drawn by the constructor.
     */
    public void initFromJson(JSONObject jsonObj) {

        if (jsonObj != null) {
            if (jsonObj.has("UUID")) {
                try {
                    uuid = UuidUtils.parseUuid(jsonObj.getString("UUID"));
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (jsonObj.has("timestamp")) {
                try {
                    timestamp = jsonObj.getLong("timestamp");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
    };
    
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();

        if(uuid != null){
            try {
                jsonObj.put("UUID", uuid);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        // A zero timestamp is treated as unset and omitted, so reading the result back leaves
        // timestamp at its default of 0.
        if(timestamp != 0){
            try {
                jsonObj.put("timestamp", timestamp);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return jsonObj;
    };
}
