package com.ixroto.kandy.core.impl;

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
 * The Class KandyEvent is the super class from which all push-event objects will extend
 */
public abstract class KandyEvent implements IKandyEvent {

	/**
	 * The no-argument constructor always assigns a random UUID. This one rejects null, but setUUID
	 * and initFromJson can still replace the UUID afterwards without a null check.
	 */
	private static final String TAG = "KandyEvent";

	//The unique ID of the event
	protected UUID uuid;

	//The time-stamp of the event
	protected long timestamp;

	/**
	 * History events are left out of the automatic ack batch in KandyEventsHandler.handleEvents.
	 */
	protected boolean isHistoryEvent;

	// The destination
	protected String destination;

	//The push-event type
	private PushMode pushType = PushMode.NON_PUSH;

	//the is incoming operation.
	protected boolean isIncoming = true;
	
	protected PushService receiveMethod;

	/**
	 * Instantiates a new abstract kandyEvent.
	 */
	public KandyEvent() {
		init();
		uuid = UUID.randomUUID();
	}

	/**
	 * Instantiates a new abstract kandyEvent.
	 */
	public KandyEvent(UUID uuid) throws KandyIllegalArgumentException {
		if(uuid == null) {
			throw new KandyIllegalArgumentException("Invalid uuid");
		}
		init();
		this.uuid = uuid;
	}

		/**
		 * initialze kandy event. <br>
		 * Sets the default receive method.
		 */
	private void init() {
		KandyLog.d(TAG, "init: ");
		this.receiveMethod = PushService.NONE;
	}

	/**
	 * Gets the unique ID of this event
	 * @return UUID
	 */
    @Override
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * Sets the unique ID of this event
	 * @param uuid the event ID
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Gets the time-stamp this event was created on
	 * @return the time-stamp
	 */
    @Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the time-stamp this event was created on
	 * @param timestamp the time-stamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Marks this event as received
     *
     * @param listener An optional listener to be notified on success/failure
	 */
    @Override
	public void markAsReceived(KandyResponseListener listener) {
		// Marking as received deletes the event by its UUID through the events service.
		KandyCore.getInstance().getModules().getEventsModule().deleteEvent(this.uuid, listener);
	}

	/**
	 * Marks this event as read
     *
     * @param listener An optional listener to be notified on success/failure
	 */
    @Override
	public void markAsRead(KandyResponseListener listener) {
		// markEventsAsRead takes a list, so the single UUID is wrapped in a one-element list.
		ArrayList<UUID> eventIds = new ArrayList<>();
		eventIds.add(this.uuid);
		KandyCore.getInstance().getModules().getEventsModule().markEventsAsRead(eventIds, listener);
	}

	/**
	 * A null object leaves every field unchanged. Each key is read on its own, so a bad value only
	 * logs a warning and keeps that field's previous value while the other keys still load.
	 */
	@Override
	public void initFromJson(JSONObject event) {
		if (event != null) {
			if (event.has("UUID")) {
				try {
					this.uuid = UuidUtils.parseUuid(event.getString("UUID"));
				} catch (JSONException e) {
					KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
				}
			}

			if (event.has("timestamp")){
				try {
					this.timestamp = event.getLong("timestamp");
				} catch (JSONException e) {
					KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
				}
			}

			// Init the destination
			if (event.has("destination")) {
				try {
					this.destination = event.getString("destination");
				} catch (JSONException e) {
					KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
				}
			}
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		if (uuid != null) {
			try {
				json.put("UUID", uuid);
			} catch (JSONException e) {
				KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}
		// A timestamp of 0 counts as unset and is left out of the JSON, so it reads back as 0
		// through the field default.
		if (timestamp != 0){
			try {
				json.put("timestamp", timestamp);
			} catch (JSONException e) {
				KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}
		return json;
	}

	/**
	 * Gets the push-event type this event was sent on.
	 * @return the push-event type.
	 */
	public PushMode getPushType() {
		return pushType;
	}

	/**
	 * Sets the push-event type this event was sent on.
	 * @param pushType the push-event type.
	 */
	public void setPushType(PushMode pushType) {
		this.pushType = pushType;
	}

	/**
	 * Gets is this event an history event.
	 * @return true if this event is an history event.
	 */
	@Override
	public boolean isHistoryEvent() {
		return isHistoryEvent;
	}

	/**
	 * Sets is this event an history event.
	 * @param isHistoryEvent true if this event is an history event.
	 */
	public void setIsHistoryEvent(boolean isHistoryEvent) {
		this.isHistoryEvent = isHistoryEvent;
	}

    /**
     * Get the session id
     * @return the session id
     */
    @Override
    public String getSessionId() {
	    //Override by sub-classes
        return null;
    }

	/**
	 * Gets the destination username which this event is going to.
	 *
	 * @return the destination username which this event going to.
	 */
	public String getDestinationUser() {
		return destination;
	}

    @Override
    public boolean isIncoming() {
        return this.isIncoming;
    }

    /**
     * sets event's is incoming value.
     * @param incoming is incoming.
     */
    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }
	/**
	 *
	 * set event push service data
	 * @param receiveMethod the receive method
	 */
	public void setReceiveMethod(PushService receiveMethod) {
		// init sets this to PushService.NONE in both constructors; it only changes through this
		// setter.
		this.receiveMethod = receiveMethod;
	}
	/**
	 *
	 * get push service data
	 *
	 * @return PushService data
	 */
	public PushService getRecevieMethod(){
		return receiveMethod;
	}

}
