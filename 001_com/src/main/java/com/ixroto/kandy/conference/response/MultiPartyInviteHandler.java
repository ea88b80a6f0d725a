/*
 * Parses the server reply to an invitation into successful and failed invitee sets and reports
 * both to the caller's listener. Each set is read by its own protected helper, which subclasses
 * can reuse or override.
 */
package com.ixroto.kandy.conference.response;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartyInviteHandler extends ResponseHandler {

	private final static String TAG = MultiPartyInviteHandler.class
			.getSimpleName();

	private KandyMultiPartyConferenceInviteListener listener;

	public MultiPartyInviteHandler(
			KandyMultiPartyConferenceInviteListener listener) {
		super(listener);
		this.listener = listener;
	}

	@Override
	public void parseResponse(JSONObject jsonObject) {

		KandyLog.d(TAG, "parseResponse:  " + jsonObject);

		KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees = parseSuccessfulInvitees(jsonObject);
		KandyMultiPartyConferenceFailedInvitees failedInvitees = parseFailedInvitees(jsonObject);

		// There is no failure branch. When a listener is set, success is reported even if both
		// invitee sections are missing, in which case both objects are passed as constructed.
		if (listener != null) {
			listener.onRequestSuceeded(successfullInvitees, failedInvitees);
		}
	}

	/**
	 * Reads the "invitees_faliures" key. If it is absent or not an object, the JSONException is
	 * logged as a warning and the unfilled object is returned instead of null.
	 */
	protected KandyMultiPartyConferenceFailedInvitees parseFailedInvitees(
			JSONObject jsonObject) {
		KandyMultiPartyConferenceFailedInvitees failedInvitees = new KandyMultiPartyConferenceFailedInvitees();

		try {
			failedInvitees.initFromJson(jsonObject
					.getJSONObject("invitees_faliures"));
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		return failedInvitees;
	}

	/**
	 * Follows the same pattern for "invitees_success", so neither helper ever returns null.
	 */
	protected KandyMultiPartyConferenceSuccessfullInvitees parseSuccessfulInvitees(
			JSONObject jsonObject) {

		KandyMultiPartyConferenceSuccessfullInvitees successfullInvitees = new KandyMultiPartyConferenceSuccessfullInvitees();
		try {
			successfullInvitees.initFromJson(jsonObject
					.getJSONObject("invitees_success"));
		} catch (JSONException e) {
			KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
		}
		return successfullInvitees;
	}

	
}
