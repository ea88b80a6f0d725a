/*
 * Turns a create-and-invite server response into a conference room plus successful and failed
 * invitees, and hands all three to the caller's listener. The room is read from the top-level
 * object and each invitee set from its own nested object, so one missing part does not stop the
 * others from being read.
 */
package com.ixroto.kandy.conference.response;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartyCreateAndInviteHandler extends ResponseHandler {

	private final static String TAG = MultiPartyCreateAndInviteHandler.class
			.getSimpleName();

	/**
	 * This is the same object passed to the superclass, held here with its specific type for the
	 * callbacks below.
	 */
	private KandyMultiPartyConferenceCreateAndInviteListener listener ;
	public MultiPartyCreateAndInviteHandler(
			KandyMultiPartyConferenceCreateAndInviteListener listener) {
		super(listener);
		this.listener = listener ;
	}

	@Override
	public void parseResponse(JSONObject jsonObject) {
		
		KandyLog.d(TAG, "parseResponse:  "+ jsonObject);
		
		KandyMultiPartyConferenceRoom conferenceRoom = new KandyMultiPartyConferenceRoom();
		conferenceRoom.initFromJson(jsonObject);
		KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees = new KandyMultiPartyConferenceSuccessfullInvitees();
		KandyMultiPartyConferenceFailedInvitees failedInvitees = new KandyMultiPartyConferenceFailedInvitees();
		
		// If "invitees_success" is missing or is not an object, only a warning is logged, and the
		// object is passed on as constructed.
		try {
			successfullInvitees.initFromJson(jsonObject
					.getJSONObject("invitees_success"));
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse: "+e.getLocalizedMessage());
		}
		try {
			failedInvitees.initFromJson(jsonObject
					.getJSONObject("invitees_faliures"));
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		// The request fails with code 501 only when the conference id, room number and PSTN number
		// are all null or empty. A response carrying just a room number, for example, still
		// succeeds.
		if(TextUtils.isEmpty(conferenceRoom.getConferenceId()) && TextUtils.isEmpty(conferenceRoom.getRoomNumber()) &&
				TextUtils.isEmpty(conferenceRoom.getRoomPSTNNumber()) && listener != null ){
			KandyLog.e(TAG, "parseResponse:  failed to parse respponse");
			listener.onRequestFailed(501, "Failed to parse Multi Party Conference server response");
			return;
		}
		
		if (listener != null) {
			listener.onRequestSuceeded(conferenceRoom, successfullInvitees,
					failedInvitees);
		}
	}
}
