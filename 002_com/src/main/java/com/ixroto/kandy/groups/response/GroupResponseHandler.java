/*
 * Turns a server reply to a group request into KandyGroup objects and hands them to the stored
 * listener. parseResponse2 branches on whether a groups array is present: each element goes
 * through parseGroup for the multi-group listener, or else the whole reply is parsed as one group
 * for the single-group listener. parseGroup needs a valid group_id but treats the other fields as
 * optional, logging and skipping any that fail. parseParticipant turns one member entry into a
 * participant, or into null when the entry has no usable user id.
 */
package com.ixroto.kandy.groups.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Handler for group actions.
 *
 */
public final class GroupResponseHandler extends BaseResponseHandler {
	
	/** Listener for single group operation. */
	private KandyGroupResponseListener groupListener;
	
	/** Listener for get all groups operation. */
	private KandyGroupsResponseListener groupsListener;
	
	/** Constructs a GroupResponseHandler with single group response listener.
	 * @param groupListener - Single group response listener.
	 */
	public GroupResponseHandler(KandyGroupResponseListener groupListener) {
		// Each constructor leaves the other listener null, so parseResponse2 checks a listener for
		// null before notifying it.
		super(groupListener);
		this.groupListener = groupListener;
	}
	
	/** Constructs a GroupResponseHandler with multi group response listener.
	 * @param groupsListener - Multi group response listener.
	 */
	public GroupResponseHandler(KandyGroupsResponseListener groupsListener) {
		super(groupsListener);
		this.groupsListener = groupsListener;
	}
	
	
	/**
	 * Parse the server response, and notify the matching listener with the parsed group or groups.
	 * @param response - Server response.
	 */
	@Override
	public final void parseResponse2(JSONObject response) {
		// A null reply goes to the base class's notifyFailure with code 10501 instead of the
		// parse-failure path below.
		if (response == null) {
			notifyFailure(10501, " empty response");
			return;
		}
		
		KandyGroup returnedGroup = null;
		List<KandyGroup> returnedGroups = null;
		
		try {
			// The key alone decides the shape: a reply with groups is a list, even an empty one,
			// and any other reply is one group. If this handler holds only the single-group
			// listener and a list arrives, no success callback fires.
			if (response.has("groups")) {
				JSONArray groups = response.getJSONArray("groups");
				returnedGroups = new ArrayList<KandyGroup>(groups.length());
				
				for (int i = 0; i < groups.length(); i++) {
					// One bad element, such as a missing group_id, throws out of the loop, so the
					// whole list fails instead of skipping that group.
					returnedGroups.add(parseGroup(groups.getJSONObject(i)));
				}
				
				if (groupsListener != null) {
					groupsListener.onRequestSucceded(returnedGroups);
				}
				
			} else {
				returnedGroup = parseGroup(response);
				
				if (groupListener != null) {
					groupListener.onRequestSucceded(returnedGroup);
				}
			}
			
		} catch (KandyIllegalArgumentException e) {
			// Parse failures are reported as 80000 to whichever listener is set.
			KandyLog.e("KandyGroupResponseHandler",
					"parseResponse:  " + e.getLocalizedMessage(), e);
			if (groupListener != null) {
				groupListener.onRequestFailed(80000, "Invalid response from server");
			}
			if (groupsListener != null) {
				groupsListener.onRequestFailed(80000, "Invalid response from server");
			}
			
		} catch (JSONException e) {
			KandyLog.e("KandyGroupResponseHandler",
					"parseResponse:  " + e.getLocalizedMessage(), e);
			if (groupListener != null) {
				groupListener.onRequestFailed(80000, "Invalid response from server");
			}
			if (groupsListener != null) {
				groupsListener.onRequestFailed(80000, "Invalid response from server");
			}
		}
	}
	
	/**
	 * Only group_id is mandatory: its JSONException or KandyIllegalArgumentException propagates to
	 * parseResponse2. Name, image, max members, creation time and mute each have their own catch,
	 * so a missing one just leaves that setter uncalled. A members or owners value that is not an
	 * array of objects also propagates.
	 */
	private static KandyGroup parseGroup(final JSONObject group) 
			throws JSONException, KandyIllegalArgumentException {
		KandyGroup returnedGroup = new KandyGroup();
		
		// The id is normalized before being wrapped as a GROUP record, the same way GroupMessage
		// builds its group id.
		String groupIdStr = KandyRecord.normalize(group.getString("group_id"));
		KandyRecord groupId = new KandyRecord(groupIdStr, KandyRecordType.GROUP);
		returnedGroup.setGroupId(groupId);
		
		try {
			returnedGroup.setGroupName(group.getString("group_name"));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleGroup:  " + e.getLocalizedMessage());
		}
		
		try {
			JSONObject image = group.getJSONObject("group_image");
			// An empty group_image object has null names() and is simply left unset here, whereas
			// GroupUpdatedMessage treats it as a removed image.
			if (image.names() != null) {
				ImageMessageData messageData = new ImageMessageData();
				messageData.initFromJson(image);
				returnedGroup.setGroupImage(messageData);
			}
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleGroup:  " + e.getLocalizedMessage());
		}
		
		try {
			returnedGroup.setMaxMembers(group.getInt("max_members"));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleGroup:  " + e.getLocalizedMessage());
		}
		
		try {
			// The value is taken as milliseconds since the epoch, which is what Date(long)
			// expects.
			long createTime = group.getLong("creation_time");
			returnedGroup.setCreationDate(new Date(createTime));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleGroup:  " + e.getLocalizedMessage());
		}
		
		try {
			returnedGroup.setGroupMute(group.getBoolean("muted"));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleGroup:  " + e.getLocalizedMessage());
		}
		
		// Members and owners are merged into one list, members first, and owners are flagged as
		// admin. A user listed in both arrays appears twice, once without and once with the admin
		// flag.
		List<KandyGroupParticipant> participants = new ArrayList<KandyGroupParticipant>();
		
		JSONArray jarray;
		
		if (group.has("members")) {
			jarray = group.getJSONArray("members");
			for (int i = 0; i < jarray.length(); i++) {
				KandyGroupParticipant participant = parseParticipant(jarray.getJSONObject(i));
				// Entries without a usable full_user_id come back null and are logged and dropped,
				// so the list can be shorter than the JSON arrays.
				if (participant != null) {
					participants.add(participant);
				} else {
					KandyLog.e("KandyGroupResponseHandler", "parseSingleGroup: null participant");
				}
			}
		}
		
		if (group.has("owners")) {
			jarray = group.getJSONArray("owners");
			for (int i = 0; i < jarray.length(); i++) {
				KandyGroupParticipant admin = parseParticipant(jarray.getJSONObject(i));
				if (admin != null) {
					admin.setAdmin(true);
					participants.add(admin);
				} else {
					KandyLog.e("KandyGroupResponseHandler", "parseSingleGroup: null admin");
				}
			}
		}
		
		returnedGroup.setGroupParticipants(participants);
		
		return returnedGroup;
	}
	
	/**
	 * Returns null instead of throwing when full_user_id is missing or rejected, so one bad entry
	 * does not fail the whole group. The muted flag is optional, and setMute is skipped when it is
	 * absent.
	 */
	private static KandyGroupParticipant parseParticipant(final JSONObject participant) {
		
		KandyGroupParticipant returnParticipant;
		try {
			String userId = participant.getString("full_user_id");
			KandyRecord userRecord = new KandyRecord(userId);
			returnParticipant = new KandyGroupParticipant(userRecord);
			
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleParticipant:  " + e.getLocalizedMessage());
			return null;
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleParticipant:  " + e.getLocalizedMessage(), e);
			return null;
		}
		
		try {
			returnParticipant.setMute(participant.getBoolean("muted"));
		} catch (JSONException e) {
			KandyLog.w("KandyGroupResponseHandler",
					"parseSingleParticipant:  " + e.getLocalizedMessage());
		}
		
		return returnParticipant;
	}
}
