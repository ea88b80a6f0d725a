package com.ixroto.kandy.groups.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object received in a successful group destroyed operation.
 *
 */
public final class GroupDestroyedMessage extends GroupMessage implements
		IKandyGroupDestroyed {
	
	/** The eraser. */
	private KandyRecord eraser;
	
	/**
	 * Gets the eraser.
	 *
	 * @return the eraser
	 */
	@Override
	public final KandyRecord getEraser() {
		return eraser;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	@Override
	public final EventType getEventType() {
		return EventType.GROUP_CHAT_GROUP_DESTROYED_MESSAGE;
	}
	
	/**
	 * Initialize object from JSON object.
	 *
	 * @param body JSON object to parse.
	 */
	@Override
	public final void initFromJson(JSONObject body) {
		// The base class reads group_id first. A failure there is only logged, so the eraser is
		// still read.
		super.initFromJson(body);
		try {
			// A missing or invalid eraser leaves getEraser() returning null.
			String messageEraser = body.getString("eraser");
			eraser = new KandyRecord(messageEraser);
		} catch (JSONException e) {
			KandyLog.e("KandyGroupDestroyed", "initFromJson:  "
					+ e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupDestroyed", "initFromJson:  "
					+ e.getLocalizedMessage(), e);
		}
	}
}
