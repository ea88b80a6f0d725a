/*
 * Holds the fields shared by server events: a UUID, timestamp, destination user id, history and
 * incoming flags and a push type. Subclasses fill them from a JSON body with initFromJson and
 * write them back with toJson. Acknowledgements go to the events module from KandyCore, which
 * deletes the event by UUID or marks it read. The dispatcher reads the destination to decide
 * whether the event belongs to the signed-in user.
 */
package com.ixroto.kandy.eventhandling;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.analytics.UuidUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base event received from the server.
 */
public abstract class BaseKandyEvent implements IKandyEvent {

    private static final String TAG = BaseKandyEvent.class.getSimpleName();

    /**
     * Set by either constructor (generated by the no-argument one), then replaced by initFromJson
     * when the body has a UUID key.
     */
    protected UUID uuid;
    /**
     * Stays 0 until set; toJson treats 0 as absent.
     */
    protected long timestamp;
    /**
     * Filled only from the JSON body; when null, the dispatcher accepts the event for any user.
     */
    protected String destination;
    /**
     * Indicates if the event is a history event
     */
    protected boolean isHistoryEvent;
    private PushType mPushType = PushType.NON_PUSH;
    /**
     * There is no setter here, so only subclasses can clear it.
     */
    protected boolean isIncoming = true;

    public BaseKandyEvent() {
        init();
        uuid = UuidUtils.generateUuid();
    }

    /**
     * Rejects a null UUID before any state is set.
     */
    public BaseKandyEvent(UUID uuid) throws KandyIllegalArgumentException {
        if (uuid == null) {
            throw new KandyIllegalArgumentException("Invalid uuid");
        }
        init();
        this.uuid = uuid;
    }

    private void init() {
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
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reports this event as received: the events module deletes it by its uuid. The dispatcher
     * passes a null listener for UNKNOWN events.
     */
    public void markAsReceived(KandyResponseListener responseListener) {
        // Report this event as received
        KandyCore.getInstance().getModules().getEventsModule().deleteEvent(uuid, responseListener);
    }

    /**
     * The events module takes a list; here it holds only this event's UUID.
     */
    public void markAsRead(KandyResponseListener responseListener) {
        ArrayList<UUID> eventIds = new ArrayList<UUID>();
        eventIds.add(uuid);
        KandyCore.getInstance().getModules().getEventsModule().markEventsAsRead(eventIds, responseListener);
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    /**
     * UUID, timestamp and destination are each read on their own: a missing key, or a value the
     * getter rejects (logged as a warning), leaves that field unchanged without affecting the
     * others. A null body changes nothing.
     */
    public void initFromJson(JSONObject bodyJson) {
        if (bodyJson != null) {
            if (bodyJson.has("UUID")) {
                try {
                    uuid = UuidUtils.parseUuid(bodyJson.getString("UUID"));
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (bodyJson.has("timestamp")) {
                try {
                    timestamp = bodyJson.getLong("timestamp");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
            if (bodyJson.has("destination")) {

                try {
                    destination = bodyJson.getString("destination");
                } catch (JSONException e) {

                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * Writes only UUID and timestamp, never destination or the flags, and omits a zero timestamp.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        if (uuid != null) {
            try {
                jsonObject.put("UUID", uuid);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (timestamp != 0) {
            try {
                jsonObject.put("timestamp", timestamp);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return jsonObject;
    }

    public PushType getPushType() {
        return mPushType;
    }

    public void setPushType(PushType pushType) {
        mPushType = pushType;
    }

    @Override
    public boolean isHistoryEvent() {
        return isHistoryEvent;
    }

    public void setIsHistoryEvent(boolean isHistoryEvent) {
        this.isHistoryEvent = isHistoryEvent;
    }

    /**
     * Base events carry no session id; KandyEventDispatcher.getSessionId calls this for all but
     * wakeup private events.
     */
    @Override
    public String getSessionId() {
        return null;
    }

    public String getDestinationUser() {
        return destination;
    }

}
