package com.ixroto.kandy.groups.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object received in a successful group left participant operation.
 *
 */
public final class GroupParticipantLeftMessage extends GroupMessage implements
		IKandyGroupParticipantLeft {
	
	/** The leaver. */
	private KandyRecord leaver;
	
	/** The admins list . */
	private List<KandyRecord> admins;
	
	/**
	 * Gets the leaver.
	 *
	 * @return the leaver
	 */
	@Override
	public final KandyRecord getLeaver() {
		return leaver;
	}
	
	/**
	 * Gets the admins.
	 *
	 * @return the admins
	 */
	@Override
	public final List<KandyRecord> getAdmins() {
		return admins;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	@Override
	public final EventType getEventType() {
		return EventType.GROUP_CHAT_GROUP_LEAVE_MESSAGE;
	}
	
	/**
	 * Initialize object from JSON object.
	 *
	 * @param body JSON object to parse.
	 */
	@Override
	public final void initFromJson(JSONObject body) {
		super.initFromJson(body);
		try {
			// A missing leaver is only a warning and leaves getLeaver() null.
			String messageLeaver = body.getString("leaver");
			leaver = new KandyRecord(messageLeaver);
		} catch (JSONException e) {
			KandyLog.w("KandyGroupParticipantLeft",
					"initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupParticipantLeft",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			// Unlike the joined and kicked events, an empty array here gives an empty list. A
			// missing key leaves admins null.
			JSONArray admins = body.getJSONArray("admins");
			
			if (admins != null) {
				this.admins = new ArrayList<KandyRecord>();
				
				for (int i = 0; i < admins.length(); i++) {
					String user = (String) admins.get(i);
					// Invalid ids are skipped one by one, so the remaining admins are still
					// collected.
					try {
						KandyRecord record = new KandyRecord(user);
						this.admins.add(record);
					} catch (KandyIllegalArgumentException e) {
						KandyLog.e("KandyGroupParticipantLeft",
								"initFromJson:  "
										+ e.getLocalizedMessage(), e);
					}
				}
			}
		} catch (JSONException e) {
			KandyLog.w("KandyGroupParticipantLeft",
					"initFromJson:  " + e.getLocalizedMessage());
		}
	}
}
