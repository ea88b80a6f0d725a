/*
 * Holds statistics for received video: bytes received, frame height, width and rate, and codec
 * name. They are read from a WebRTC stats map or from JSON and written back under
 * videoReceive-prefixed keys.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of call receive video RTP statistics.
 */
public class KandyCallReceiveVideoRTPStatistics implements
        IKandyCallReceiveVideoRTPStatistics {
	private static final String TAG = KandyCallReceiveVideoRTPStatistics.class.getSimpleName();

	/**
	 * Numbers start at zero and the codec name starts at null until a source supplies them.
	 */
	long mBytesReceived = 0L;
	int mFrameHeightReceived = 0;
	int mFrameWidthReceived = 0;
	int mFrameRateRecevied = 0;
	String mCodecName;

	@Override
	public long getBytesReceived() {
		return mBytesReceived;
	}

	@Override
	public int getFrameHeightReceived() {
		return mFrameHeightReceived;
	}

	@Override
	public int getFrameWidthReceived() {
		return mFrameWidthReceived;
	}

	@Override
	public int getFrameRateRecevied() {
		return mFrameRateRecevied;
	}

	@Override
	public String getCodecName() {
		return mCodecName;
	}

	@Override
	public void initFromCallStatisticsMap(HashMap<String, String> map) {
		// Each number is parsed in its own try, so a missing or malformed entry, for example a
		// width of "640px", is logged as a warning. Only that field is affected, and it keeps its
		// previous value.
		try { mBytesReceived = Long.parseLong(map.get("bytesReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mBytesReceived : " + e);
		}

		try { mFrameHeightReceived = Integer.parseInt(map.get("googFrameHeightReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mFrameHeightReceived : " + e);
		}

		try { mFrameWidthReceived = Integer.parseInt(map.get("googFrameWidthReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mFrameWidthReceived : " + e);
		}

		try { mFrameRateRecevied = Integer.parseInt(map.get("googFrameRateReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mFrameRateRecevied : " + e);
		}

		try { mCodecName = map.get("googCodecName"); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mCodecName : " + e);
		}
	}

	/**
	 * All five keys are written, except that putOpt skips videoReceiveCodecName when mCodecName is
	 * null.
	 */
	@Override
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.putOpt("videoReceiveBytesReceived", mBytesReceived);
			json.putOpt("videoReceiveFrameHeightReceived", mFrameHeightReceived);
			json.putOpt("videoReceiveFrameWidthReceived", mFrameWidthReceived);
			json.putOpt("videoReceiveFrameRateReceived", mFrameRateRecevied);
			json.putOpt("videoReceiveCodecName", mCodecName);

		}
		catch (JSONException e) {
			KandyLog.e(TAG, "toJson:  " +  e.getLocalizedMessage());
		}

		return json;
	}

	/**
	 * Absent keys yield 0 for the numbers and an empty string for the codec name, so a name left
	 * out by toJson comes back as "" instead of null.
	 */
	@Override
	public void initFromJson(JSONObject json) {
		mBytesReceived = json.optLong("videoReceiveBytesReceived");
		mFrameHeightReceived = json.optInt("videoReceiveFrameHeightReceived");
		mFrameWidthReceived = json.optInt("videoReceiveFrameWidthReceived");
		mFrameRateRecevied = json.optInt("videoReceiveFrameRateReceived");
		mCodecName = json.optString("videoReceiveCodecName");
	}
}
