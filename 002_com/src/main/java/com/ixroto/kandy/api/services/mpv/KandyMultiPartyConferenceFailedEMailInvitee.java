package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains details regarding a single email invitee who failed to receive invitation for MPV room.
 */
public class KandyMultiPartyConferenceFailedEMailInvitee extends KandyError {

	@SuppressWarnings("unused")
	private static final String TAG = KandyMultiPartyConferenceFailedEMailInvitee.class.getSimpleName();

	private String mDesination;

	/**
	 * A constructor.
	 * 
	 * @param mailInvitee
	 *            The Email invitee that may be participated in conference
	 * @param detailedReason
	 *            reason
	 * @param errorCode
	 *            error code
	 */
	public KandyMultiPartyConferenceFailedEMailInvitee(String mailInvitee, String detailedReason, int errorCode) {
		super(detailedReason, errorCode);
		mDesination = mailInvitee;
	}

	/**
	 * A constructor
	 */
	public KandyMultiPartyConferenceFailedEMailInvitee() {
		// Used before initFromJson; the destination stays null until then.
		super();
	}

	public String getDesination() {
		return mDesination;
	}

	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		try {
			// The invitee is kept as the raw address string with no record built, so only a
			// missing key can fail, which leaves the field null.
			mDesination = json.getString("invitee");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	@Override
	public String toString() {
		return "KandyMultiPartyConferenceFailedEMailInvitee [mDesination=" + mDesination + "]";
	}

}
