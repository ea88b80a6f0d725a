package com.ixroto.kandy.groups.event;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object received in a successful Group Participant Joined operation.
 *
 */
public final class GroupParticipantJoinedMessage extends GroupMessage
		implements IKandyGroupParticipantJoined {
	
	/** The inviter. */
	private KandyRecord inviter;
	
	/** The invited. */
	private List<KandyRecord> invitees;
	
	/**
	 * Gets the inviter.
	 *
	 * @return the inviter
	 */
	@Override
	public final KandyRecord getInviter() {
		return inviter;
	}
	
	/**
	 * Gets the invitees.
	 *
	 * @return the invitees
	 */
	@Override
	public final List<KandyRecord> getInvitees() {
		return invitees;
	}
	
	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	@Override
	public final EventType getEventType() {
		return EventType.GROUP_CHAT_GROUP_INVITE_MESSAGE;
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
			// The inviter and the invitees are in separate try blocks, so a bad inviter still lets
			// the invitees be parsed.
			String messageInviter = body.getString("inviter");
			inviter = new KandyRecord(messageInviter);
		} catch (JSONException e) {
			KandyLog.e("KandyGroupParticipantJoined",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupParticipantJoined",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			JSONArray invitedArray = body.getJSONArray("invitees");
			// An empty or missing invitees array leaves getInvitees() null, not an empty list.
			if (invitedArray.length() > 0) {
				invitees = new ArrayList<KandyRecord>(invitedArray.length());
				// An invalid entry ends the loop. Records added before it are kept and the rest
				// are dropped.
				for (int i = 0; i < invitedArray.length(); i++) {
					String inv = invitedArray.getString(i);
					KandyRecord inviteRecord = new KandyRecord(inv);
					invitees.add(inviteRecord);
				}
			}
		} catch (JSONException e) {
			KandyLog.e("KandyGroupParticipantJoined",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e("KandyGroupParticipantJoined",
					"initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}
}
