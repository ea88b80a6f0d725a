package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.util.UuidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements notification of history events deletion event from server.
 *
 */
public class KandyHistoryEventsDeletedEvent extends KandyAbstractDeletedEvent {

    /*
     *	========== Constants
     */
	/**
	 * Simple name for log entries of this class
	 */
	private final static String TAG = "KandyHistoryEventsDeletedEvent";

    /*
     *	========== Variables
     */
    private IKandyRecord mConversationId;
	private List<String> mDeletedEvents;

    /*
     *	========== Methods
     */
    @Override
    public EventType getEventType() {
        return EventType.HISTORY_EVENTS_DELETED;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);

        // The conversation is taken from the top-level conversation_id/conversation_type. It stays
        // null for an unknown type or missing keys, and the events are still parsed.
        mConversationId = convertConversationId(data);

        try {
            // A missing "events" key leaves mDeletedEvents null, not empty.
            JSONArray jsonArrayResult = data.getJSONArray("events");
            if (jsonArrayResult != null) {
                mDeletedEvents = new ArrayList<String>();
                for (int j = 0; j < jsonArrayResult.length(); j++) {
					// Convert UUID and place the event
                    UUID uuid = UuidUtils.parseUuid(jsonArrayResult.getString(j));
                    if (uuid != null) {
                        mDeletedEvents.add(uuid.toString());
                    }
                }
            }
        } catch (JSONException ex) {
            KandyLog.d(TAG, "initFromJson: " + ex.getLocalizedMessage());
        }
    }

	// Access functions
	/**
     * Returns KandyRecord of conversation containing events being deleted.
     *
	 * @return KandyRecord of conversation containing events being deleted
	 */
	public IKandyRecord getConversationId() {
		return mConversationId;
	}

	/**
     * Returns IDs of the deleted events.
     *
     * @return IDs of the deleted events
	 */
	public List<String> getDeletedEvents() {
		return mDeletedEvents;
	}

}
