/*
 * Base for call-related events: it holds the call id, source and destination records, video and
 * PSTN flags and a via string, filled either through setters or by initFromJson. Subclasses supply
 * the event type and may extend parsing after calling this class's initFromJson.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.calls.core.UriUtils;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KandyCallEvent extends KandyEvent {
	
	private String mCallId;
	private KandyRecord mSource;
	private KandyRecord mDestination;
	private boolean mIsVideo;
	private String mVia;
	private boolean mIsPSTN;
	
	private static final String TAG = KandyCallEvent.class.getSimpleName();

	public boolean isPSTN() {
		return mIsPSTN;
	}
	
	public void setIsPSTN(boolean mIsPSTN) {
		this.mIsPSTN = mIsPSTN;
	}

	public boolean isVideo() {
		return mIsVideo;
	}

	public void setIsVideo(boolean mIsVideo) {
		this.mIsVideo = mIsVideo;
	}

	public KandyRecord getSource() {
		return mSource;
	}

	public void setSource(KandyRecord mSource) {
		this.mSource = mSource;
	}

	public String getVia() {
		return mVia;
	}

	public void setVia(String mVia) {
		this.mVia = mVia;
	}

	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		try {
			mIsVideo = json.getBoolean("is_video");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		// The source is normalized and wrapped; if UriUtils.isKandyInUri accepts its URI, it is
		// rebuilt from the user name after stripPlusPrefix and marked PSTN. If that rebuild throws
		// KandyIllegalArgumentException, mSource keeps the first record and mIsPSTN stays
		// unchanged.
		try {
			String source = KandyRecord.normalize(json.getString("source"));
			mSource = new KandyRecord(source);
			
			if(UriUtils.isKandyInUri(mSource.getUri())) { // TODO: Check if we really need to strip PSTN numbers
				mSource = new KandyRecord(KandyRecord.normalize(UriUtils.stripPlusPrefix(mSource.getUserName())));
				// This parse only ever sets the flag to true, never back to false.
				mIsPSTN =true;
			}
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			mVia = json.getString("via");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		// Destination gets the same normalize-and-wrap step but no PSTN check.
		try {
			String destination = KandyRecord.normalize(json.getString("destination"));
			mDestination = new KandyRecord(destination);
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			mCallId = json.getString("call_id");
		} catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	public KandyRecord getDestination() {
		return mDestination;
	}

	public void setDestination(KandyRecord mDestination) {
		this.mDestination = mDestination;
	}

	public String getCallId() {
		return mCallId;
	}

	public void setCallId(String mCallId) {
		this.mCallId = mCallId;
	}
}
