/*
 * Holds an error's reason text and numeric code, set either by the two-argument constructor or
 * from a JSON object through initFromJson.
 */
package com.ixroto.kandy.api.utils;

import com.ixroto.kandy.eventhandling.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

 public class KandyError implements JsonSerializable {


	private static final String TAG = KandyError.class.getSimpleName();

	private String mReason;
	private int mErrorCode;

	public KandyError(String reason, int errorCode){
		mReason = reason;
		mErrorCode = errorCode;
	}

	/**
	 * Leaves the reason null and the code 0 until initFromJson fills them.
	 */
	public KandyError() {

	}

	public int getErrorCode() {
		return mErrorCode;
	}


	public String getReason() {
		return mReason;
	}

	@Override
	public void initFromJson(JSONObject jsonObject) {
		// The keys are read in order. If "reason" exists but "status_code" does not, the reason is
		// set, the code keeps its old value, and the JSONException is only logged.
		try {

			mReason = jsonObject.getString("reason");
			mErrorCode = jsonObject.getInt("status_code");

		} catch (JSONException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

	@Override
	public String toString() {
		return "KandyError [mReason=" + mReason + ", mErrorCode=" + mErrorCode + "]";
	}
}
