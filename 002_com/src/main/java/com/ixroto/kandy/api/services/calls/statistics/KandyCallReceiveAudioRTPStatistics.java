/*
 * Holds statistics for received audio. Six fields (delay, jitter buffer, packets received and
 * lost, bytes received, codec name) come from a WebRTC stats map in initFromCallStatisticsMap. The
 * MOS values, weighted and maximum jitter and latency, per-interval packet counts and loss
 * percentage are never read from the map. This class fills them only through its public setters
 * and, for some of them, initFromJson. toJson and initFromJson carry the map fields plus the
 * averages, maxima and interval counts under audioReceive-prefixed keys.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of call receive audio RTP statistics.
 */
public class KandyCallReceiveAudioRTPStatistics implements
		IKandyCallReceiveAudioRTPStatistics {
	private static final String TAG = KandyCallReceiveAudioRTPStatistics.class.getSimpleName();

	/**
	 * Count and timing fields start at zero and mCodecName starts at null until a source supplies
	 * them.
	 */
	int mAverageLatency = 0;
	int mJitter = 0;
	int mReceivedPackets = 0;
	int mReceivedPacketsLost = 0;
	long mBytesReceived = 0L;
	String mCodecName;
	float mAverageMOS = 0;
	int mWeightedAverageJitter = 0;
	int mMaximumJitter = 0;
	int mWeightedAverageLatency = 0;
	int mMaximumLatency = 0;
	int mIntervalReceivedPackets = 0;
	int mIntervalReceivedPacketsLost = 0;
	/**
	 * Starts at -1 rather than 0. In this class only setMOS changes it; neither the map nor JSON
	 * input touches it.
	 */
	float mMOS = -1;
	/**
	 * Has no initializer, so it is 0 until setPacketLossPercentage is called.
	 */
	float mPacketLossPercentage;
	@Override
	public int getAverageLatency() {
		return mAverageLatency;
	}

	@Override
	public int getJitter() {
		return mJitter;
	}

	@Override
	public int getReceivedPackets() {
		return mReceivedPackets;
	}

	@Override
	public int getReceivedPacketsLost() {
		return mReceivedPacketsLost;
	}

	@Override
	public long getBytesReceived() {
		return mBytesReceived;
	}

	@Override
	public String getCodecName() {
		return mCodecName;
	}

	@Override
	public void initFromCallStatisticsMap(HashMap<String, String> map) {
		// Each field is parsed in its own try block. A missing key (null passed to parseInt or
		// parseLong) or a value such as "12ms" throws, is logged as a warning, and leaves that
		// field unchanged. A reused object can therefore keep an older reading while the other
		// fields update.
		try { mAverageLatency = Integer.parseInt(map.get("googCurrentDelayMs")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mAverageLatency : " + e);
		}

		try { mJitter = Integer.parseInt(map.get("googJitterBufferMs")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mJitter : " + e);
		}

		try { mReceivedPackets = Integer.parseInt(map.get("packetsReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mReceivedPackets : " + e);
		}

		try { mReceivedPacketsLost = Integer.parseInt(map.get("packetsLost")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mReceivedPacketsLost : " + e);
		}

		try { mBytesReceived = Long.parseLong(map.get("bytesReceived")); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mBytesReceived : " + e);
		}

		// The codec name is copied as text and is null when the key is absent.
		try { mCodecName = map.get("googCodecName"); }
		catch (Exception e) {
			KandyLog.w(TAG, "Error parsing mCodecName : " + e);
		}
	}

	/**
	 * Thirteen keys are written; mMOS and mPacketLossPercentage are not among them. A null
	 * mCodecName is skipped by putOpt. If mAverageMOS is NaN, putting it throws JSONException; the
	 * catch logs it, and the six keys after it are left out.
	 */
	@Override
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.putOpt("audioReceiveCurrentDelayMs", mAverageLatency);
			json.putOpt("audioReceiveJitterBufferMs", mJitter);
			json.putOpt("audioReceivePacketsReceived", mReceivedPackets);
			json.putOpt("audioReceivePacketsLost", mReceivedPacketsLost);
			json.putOpt("audioReceiveBytesReceived", mBytesReceived);
			json.putOpt("audioReceiveCodecName", mCodecName);
			json.putOpt("audioReceiveAverageCallmos", mAverageMOS);
			json.putOpt("audioReceiveWeightedAverageJitter", mWeightedAverageJitter);
			json.putOpt("audioReceiveMaximumJitter", mMaximumJitter);
			json.putOpt("audioReceiveWeightedAverageLatency", mWeightedAverageLatency);
			json.putOpt("audioReceiveMaximumLatency", mMaximumLatency);
			json.putOpt("audioReceiveIntervalReceivedPackets", mIntervalReceivedPackets);
			json.putOpt("audioReceiveIntervalReceivedPacketsLost", mIntervalReceivedPacketsLost);



		}
		catch (JSONException e) {
			KandyLog.e(TAG, "toJson:  " +  e.getLocalizedMessage());
		}

		return json;
	}

	/**
	 * Missing keys give 0 for the ints and the long and "" for the codec name. optDouble gives NaN
	 * instead, so mAverageMOS becomes NaN when audioReceiveAverageCallmos is absent. mMOS and
	 * mPacketLossPercentage keep their current values.
	 */
	@Override
	public void initFromJson(JSONObject json) {
		mAverageLatency = json.optInt("audioReceiveCurrentDelayMs");
		mJitter = json.optInt("audioReceiveJitterBufferMs");
		mReceivedPackets = json.optInt("audioReceivePacketsReceived");
		mReceivedPacketsLost = json.optInt("audioReceivePacketsLost");
		mBytesReceived = json.optLong("audioReceiveBytesReceived");
		mCodecName = json.optString("audioReceiveCodecName");
		mAverageMOS = (float)json.optDouble("audioReceiveAverageCallmos");
		mWeightedAverageJitter = json.optInt("audioReceiveWeightedAverageJitter");
		mMaximumJitter = json.optInt("audioReceiveMaximumJitter");
		mWeightedAverageLatency = json.optInt("audioReceiveWeightedAverageLatency");
		mMaximumLatency = json.optInt("audioReceiveMaximumLatency");
		mIntervalReceivedPackets = json.optInt("audioReceiveIntervalReceivedPackets");
		mIntervalReceivedPacketsLost = json.optInt("audioReceiveIntervalReceivedPacketsLost");
	}

	@Override
	public float getMOS() {
		return mMOS;
	}

	/**
	 * The setters below feed values that initFromCallStatisticsMap never reads. Each stores its
	 * argument as given, with no range check.
	 */
	public void setMOS(float mos) {
		this.mMOS = mos;
	}

	@Override
	public int getWeightedAverageJitter() {
		return mWeightedAverageJitter;
	}

	@Override
	public int getMaximumJitter() {
		return mMaximumJitter;
	}

	@Override
	public int getWeightedAverageLatency() {
		return mWeightedAverageLatency;
	}

	@Override
	public int getMaximumLatency() {
		return mMaximumLatency;
	}

	@Override
	public int getIntervalReceivedPackets() {
		return mIntervalReceivedPackets;
	}

	@Override
	public int getIntervalReceivedPacketsLost() {
		return mIntervalReceivedPacketsLost;
	}

	@Override
	public float getAverageMOS() {
		return mAverageMOS;
	}

	public void setAverageMOS(float averageMOS) {
		this.mAverageMOS = averageMOS;
	}

	public void setWeightedAverageJitter(int weightedAverageJitter) {
		this.mWeightedAverageJitter = weightedAverageJitter;
	}

	public void setMaximumJitter(int maximumJitter) {
		this.mMaximumJitter = maximumJitter;
	}

	public void setWeightedAverageLatency(int weightedAverageLatency) {
		this.mWeightedAverageLatency = weightedAverageLatency;
	}

	public void setMaximumLatency(int maximumLatency) {
		this.mMaximumLatency = maximumLatency;
	}

	public void setIntervalReceivedPackets(int intervalReceivedPackets) {
		this.mIntervalReceivedPackets = intervalReceivedPackets;
	}

	public void setIntervalReceivedPacketsLost(int intervalReceivedPacketsLost) {
		this.mIntervalReceivedPacketsLost = intervalReceivedPacketsLost;
	}

	@Override
	public float getPacketLossPercentage() {
		return mPacketLossPercentage;
	}

	public void setPacketLossPercentage(float packetLossPercentage) {
		this.mPacketLossPercentage = packetLossPercentage;
	}
}
