/*
 * An incoming-call event: KandyCallEvent parses the shared call fields, and this class adds the
 * call id read from the "call_id" key.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyIncomingCallMessage extends KandyCallEvent {
	private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();
	private String mCallId;
	
	public MessageType getEventType() {
		return MessageType.INCOMING_CALL;
	}
	/**
	 * @return the callId
	 */
	public String getCallId() {
		return mCallId;
	}
	
	/**
	 * @param callId the callId to set
	 */
	public void setCallId(String callId) {
		this.mCallId = callId;
	}
	@Override
	public void initFromJson(JSONObject data) {
		// Parent parsing runs first, so the PSTN, video, source and via fields are filled even
		// when call_id is absent.
		super.initFromJson(data);
		try {
			// A missing call_id is only logged as a warning; mCallId keeps its prior value, which
			// is null on a fresh object.
			this.mCallId = data.getString("call_id");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  "+ e.getLocalizedMessage());
		}
	}
	@Override
	public String toString() {
		// Shows only the call id, not the inherited call fields.
		return "KandyIncomingCallMessage [mCallId=" + mCallId + "]";
	}

}
