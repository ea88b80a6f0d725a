/*
 * Builds a group-update event from a JSON body. The base class fills the group id first; this
 * class then reads the new name and image into a fresh KandyGroupParams and reads the updater as a
 * KandyRecord. Each field is parsed in its own try block, so a missing or bad field is logged and
 * leaves only that field unset.
 */
package com.ixroto.kandy.groups.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;
import com.ixroto.kandy.response.handler.BaseImageMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object received in a successful Group Updated operation.
 *
 */
public final class GroupUpdatedMessage extends GroupMessage implements
		IKandyGroupUpdated {
	
	/** The updater. */
	private KandyRecord updater;
	
	/** The group params. */
	private KandyGroupParams groupParams;
	
	/**
	 * Gets the updater.
	 *
	 * @return the updater
	 */
	@Override
	public final KandyRecord getUpdater() {
		return updater;
	}
	
	/**
	 * Gets the group params.
	 *
	 * @return the groupParams
	 */
	@Override
	public final KandyGroupParams getGroupParams() {
		return groupParams;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	@Override
	public final EventType getEventType() {
		return EventType.GROUP_CHAT_GROUP_UPDATE_MESSAGE;
	}
	
	/**
	 * Initialize object from JSON object.
	 *
	 * @param body JSON object to parse.
	 */
	@Override
	public final void initFromJson(JSONObject body) {
		super.initFromJson(body);
		
		// A new params object is made on every call, so values from an earlier body do not carry
		// over; a field's setter runs only when that field parses.
		groupParams = new KandyGroupParams();
		
		try {
			groupParams.setGroupName(body.getString("group_name"));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupUpdated",
					"initFromJson:  " + e.getLocalizedMessage());
		}
		try {
			JSONObject image = body.getJSONObject("group_image");
			// names() is null for an empty object, so {} means the image was removed: the URI gets
			// the remove marker and the image is cleared. An absent group_image key instead throws
			// and leaves both unset.
			if (image.names() != null) {
				ImageMessageData messageData = new ImageMessageData();
				messageData.initFromJson(image);
				groupParams.setGroupImage(messageData);
			} else {
				groupParams.setGroupImageUri(BaseImageMessage.REMOVE_IMAGE);
				groupParams.setGroupImage(null);
			}
		} catch (JSONException e) {
			KandyLog.w("KandyGroupUpdated",
					"initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupUpdated",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			String messageUpdater = body.getString("updater");
			// Built with the one-argument constructor, not as a GROUP record like the group id; if
			// parsing fails, updater stays null.
			updater = new KandyRecord(messageUpdater);
		} catch (JSONException e) {
			KandyLog.w("KandyGroupUpdated",
					"initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupUpdated",
					"initFromJson:  " + e.getLocalizedMessage());
		}
	}
	
}
