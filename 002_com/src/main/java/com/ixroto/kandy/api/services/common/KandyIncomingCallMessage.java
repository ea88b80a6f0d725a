/*
 * Incoming call event that adds the session description (sdp) to the inherited call fields. Its
 * creation time is the event timestamp shifted by the session's UTC correction, and expiry,
 * ordering and hashing all use that corrected value.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyIncomingCallMessage extends KandyCallEvent implements
		Comparable<KandyIncomingCallMessage> {

	private String mSDP;
	private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();

	@Override
	public EventType getEventType() {
		return EventType.INCOMING_CALL;
	}

	public String getSDP() {
		return mSDP;
	}

	public void setSDP(String mSDP) {
		this.mSDP = mSDP;
	}

	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		try {
			mSDP = json.getString("sdp");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	@Override
	public String toString() {
		if (mSDP != null) {
			return "KandyIncomingCallMessage [mCallId=" + getCallId() +" SDP :"+ mSDP + "]";
		} else {
			return "KandyIncomingCallMessage [mCallId=" + getCallId() +" no SDP"+ "]";
		}
	}
	
	/**
	 * Expired only once the current time is strictly more than 60,000 ms past the corrected
	 * creation time; e.g. created at 1,000,000 ms, it is still fresh at 1,060,000 and expired at
	 * 1,060,001.
	 */
	public boolean isExpired() {
		boolean result = false;
		long currentTime = System.currentTimeMillis();
		long expireTime = getCreationTimestemp() + 60 * 1000;
		if (currentTime - expireTime > 0) {
			result = true;
		}
		return result;
	}
	
	@Override
	public int compareTo(KandyIncomingCallMessage another) {
		return (int) (this.getCreationTimestemp() - another.getCreationTimestemp());
	}
	
	public long getCreationTimestemp(){
		return this.timestamp + Kandy.getSession().
				 getUTCTimestampCorrection();
	}
	
	@Override
	public int hashCode() {
		return Long.valueOf(this.timestamp + Kandy.getSession().
				 getUTCTimestampCorrection()).hashCode();
	}
}
