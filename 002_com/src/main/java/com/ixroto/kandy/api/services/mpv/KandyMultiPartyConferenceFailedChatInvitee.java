package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains details regarding a single chat invitee who failed to receive invitation for MPV room.
 */
public class KandyMultiPartyConferenceFailedChatInvitee extends KandyError {

	@SuppressWarnings("unused")
	private static final String TAG = KandyMultiPartyConferenceFailedChatInvitee.class.getSimpleName();


	private KandyRecord mDesination;

	/**
	 * A constructor.
	 * 
	 * @param chatInvitee
	 *            participant invitee that may be participated in the conference
	 * @param detailedReason
	 *            reason
	 * @param errorCode
	 *            error code
	 */
	public KandyMultiPartyConferenceFailedChatInvitee(KandyRecord chatInvitee, String detailedReason, int errorCode) {
		// The invitee record is kept as given, and the reason and code are handed to KandyError.
		super(detailedReason, errorCode);
		mDesination = chatInvitee;

	}

	/**
	 * A constructor
	 */
	public KandyMultiPartyConferenceFailedChatInvitee() {
		// Used before initFromJson; the destination stays null until then.
		super();
	}

	public KandyRecord getDesination() {
		return mDesination;
	}

	@Override
	public void initFromJson(JSONObject json) {
		// Error details come from the base class, and only the invitee is read here. A missing key
		// or a rejected id leaves the destination null and is only logged.
		super.initFromJson(json);
		try {
			String fullId = json.getString("invitee");
			mDesination = new KandyRecord(fullId);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	@Override
	public String toString() {
		return "KandyMultiPartyConferenceFailedChatInvitee [mDesination=" + mDesination + "]";
	}
}
