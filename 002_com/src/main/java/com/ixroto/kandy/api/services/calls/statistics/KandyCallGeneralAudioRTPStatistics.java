/*
 * Holds the general audio connection figures: candidate types, addresses, packets sent and byte
 * counts. They are filled either from a WebRTC stats map through initFromCallStatisticsMap or from
 * JSON through initFromJson, and toJson writes them back under audioGeneral-prefixed keys.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of call general audio RTP statistics.
 */
public class KandyCallGeneralAudioRTPStatistics implements
        IKandyCallGeneralAudioRTPStatistics {
	private static String TAG = KandyCallGeneralAudioRTPStatistics.class.getSimpleName();

	/**
	 * The string fields stay null until a map supplies them; the numeric fields start at zero.
	 */
	String mLocalCandidateType;
	String mRemoteCandidateType;
	String mLocalAddress;
	String mRemoteAddress;
	int mPacketsSent = 0;
	long mBytesReceived = 0L;
	long mBytesSent = 0L;

	@Override
	public String getLocalCandidateType() {
		return mLocalCandidateType;
	}

	@Override
	public String getRemoteCandidateType() {
		return mRemoteCandidateType;
	}

	@Override
	public String getLocalAddress() {
		return mLocalAddress;
	}

	@Override
	public String getRemoteAddress() {
		return mRemoteAddress;
	}

	@Override
	public int getPacketsSent() {
		return mPacketsSent;
	}

	@Override
	public long getBytesReceived() {
		return mBytesReceived;
	}

	@Override
	public long getBytesSent() {
		return mBytesSent;
	}

	@Override
	public void initFromCallStatisticsMap(HashMap<String, String> map) {
		mLocalCandidateType = map.get("googLocalCandidateType");
		mRemoteCandidateType = map.get("googRemoteCandidateType");
		mLocalAddress = map.get("googLocalAddress");
		mRemoteAddress = map.get("googRemoteAddress");

		// Each number is parsed in its own try, so one bad entry does not stop the rest. A missing
		// key hands null to the parser, and a value such as 3000000000 overflows int; both throw,
		// are logged as a warning, and leave the field at its previous value.
		try { mPacketsSent = Integer.parseInt(map.get("packetsSent")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing packetsSent : " + e);
		}

		try { mBytesReceived = Long.parseLong(map.get("bytesReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing bytesReceived : " + e);
		}

		try { mBytesSent = Long.parseLong(map.get("bytesSent")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing bytesSent : " + e);
		}
	}

	/**
	 * putOpt skips null values, so a string field never set from the map is left out of the JSON
	 * rather than written as null.
	 */
	@Override
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.putOpt("audioGeneralLocalCandidateType", mLocalCandidateType);
			json.putOpt("audioGeneralRemoteCandidateType", mRemoteCandidateType);
			json.putOpt("audioGeneralLocalClientIp", mLocalAddress);
			json.putOpt("audioGeneralRemoteClientIp", mRemoteAddress);
			json.putOpt("audioGeneralPacketsSent", mPacketsSent);
			json.putOpt("audioGeneralBytesReceived", mBytesReceived);
			json.putOpt("audioGeneralBytesSent", mBytesSent);

		}
		catch (JSONException e) {
			KandyLog.e(TAG, "toJson:  " +  e.getLocalizedMessage());
		}

		return json;
	}

	/**
	 * optString yields an empty string for an absent key, so a null address left out by toJson
	 * comes back as "" rather than null. Absent numbers come back as 0.
	 */
	@Override
	public void initFromJson(JSONObject json) {
		mLocalCandidateType = json.optString("audioGeneralLocalCandidateType");
		mRemoteCandidateType = json.optString("audioGeneralRemoteCandidateType");
		mLocalAddress = json.optString("audioGeneralLocalClientIp");
		mRemoteAddress = json.optString("audioGeneralRemoteClientIp");
		mPacketsSent = json.optInt("audioGeneralPacketsSent", 0);
		mBytesReceived = json.optLong("audioGeneralBytesReceived", 0);
		mBytesSent = json.optLong("audioGeneralBytesSent", 0);
	}
}
