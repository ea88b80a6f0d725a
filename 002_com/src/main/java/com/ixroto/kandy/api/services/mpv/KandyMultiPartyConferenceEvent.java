/*
 * Base for conference notifications that parses their common fields from a JSON payload after the
 * parent KandyEvent handles it. initFromJson fills the sender, destination, conference id and
 * participant id, each in a separate try block. A missing or malformed field is logged as a
 * warning and leaves only that field unset while the others still load. Callers then read the
 * parsed values through the getters.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * contains the relevant multi party conference event details. Visit each type of event for more details.
 */
public abstract class KandyMultiPartyConferenceEvent extends KandyEvent {

	@SuppressWarnings("unused")
	private static final String TAG = KandyMultiPartyConferenceEvent.class.getSimpleName();

	/**
	 * Each of these four fields stays null until initFromJson sets it, and stays null if its key
	 * is missing or its value is rejected.
	 */
	private KandyRecord mSender;

	private KandyRecord mDestination;

	private String mConferenceId;

	private String mParticipantId;

	/**
	 * Get sender of event
	 * 
	 * @return {@code KandyRecord}
	 */
	public KandyRecord getSender() {
		return mSender;
	}

	/**
	 * Get destination of event
	 * 
	 * @return {@code KandyRecord}
	 */
	public KandyRecord getDestination() {
		return mDestination;
	}

	/**
	 * Get conference Id
	 * 
	 * @return {@code String} conference id
	 */
	public String getConferenceId() {
		return mConferenceId;
	}

	/**
	 * Get participant ID
	 * 
	 * @return {@code String} participant id
	 */
	public String getParticipantId() {
		return mParticipantId;
	}

	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		KandyLog.d(TAG, "initFromJson: " + json);
		try {
			// The sender arrives nested as sender.full_user_id and is always typed CONTACT, unlike
			// the destination, whose type is left to the one-argument KandyRecord constructor.
			JSONObject senderJson = json.getJSONObject("sender");
			String senderUserId = senderJson.getString("full_user_id");
			mSender = new KandyRecord(senderUserId, KandyRecordType.CONTACT);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

		try {
			String fullId = json.getString("destination");
			KandyLog.d(TAG, "initFromJson:  fullId = " + fullId);
			mDestination = new KandyRecord(fullId);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

		try {
			// The id sits one level down, inside conference_details; a missing parent object
			// throws the same JSONException as a missing key.
			mConferenceId = json.getJSONObject("conference_details").getString("conference_id");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

		try {
			mParticipantId = json.getString("participant_id");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

	}

	@Override
	public String toString() {
		return new StringBuilder("KandyMultiPartyConferenceEvent [ Eventtype= ").append(getEventType())
				.append(", mSender=").append(mSender).append(", mDestination=")
				.append(mDestination).append(", mConferenceId=").append(mConferenceId)
				.append(", mParticipantId=").append(mParticipantId).append("]")
				.toString();
	}

}
