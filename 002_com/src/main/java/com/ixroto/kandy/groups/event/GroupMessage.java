package com.ixroto.kandy.groups.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GroupMessage is an base event for all  Group messages.
 *
 */
public class GroupMessage extends KandyEvent implements IKandyGroupMessage {
	
	/** the group id. */
	private KandyRecord groupId;
	
	
	/**
	 * Gets the group id.
	 *
	 * @return the groupId
	 */
	@Override
	public KandyRecord getGroupId() {
		return groupId;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the eventType
	 */
	@Override
	public EventType getEventType() {
		// Subclasses override this with their own event type; this value is for plain group
		// messages.
		return EventType.GROUP_CHAT_MESSAGE;
	}
	
	/**
	 * Init from json object
	 * Construct a GroupMessage object from the json object.
	 *
	 * @param body the body
	 */
	@Override
	public void initFromJson(JSONObject body) {
		// Lets the base event read its own fields before group_id is parsed.
		super.initFromJson(body);
		try {
			// The id is normalized before being wrapped as a GROUP record. If it is missing or
			// invalid, groupId stays null and no exception escapes.
			String groupIdStr = KandyRecord.normalize(body
					.getString("group_id"));
			groupId = new KandyRecord(groupIdStr,
					KandyRecordType.GROUP);
		} catch (JSONException e) {
			KandyLog.e("KandyGroupMessage", "initFromJson:  "
					+ e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupMessage", "initFromJson:  "
					+ e.getLocalizedMessage(), e);
		}
	}
}
