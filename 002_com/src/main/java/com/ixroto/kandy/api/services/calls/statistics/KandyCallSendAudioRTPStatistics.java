/*
 * Holds the outgoing audio RTP byte count, packet count and codec name for a call. The values come
 * either from a flat map of raw statistic strings or from a JSON object, and toJson writes them
 * back out under "audioSend"-prefixed keys. Those prefixed keys are the ones initFromJson reads,
 * not the ones the map parser uses.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyCallSendAudioRTPStatistics implements IKandyCallSendAudioRTPStatistics {

    private static final String TAG = "KandyCallSendAudioRTPStatistics";

    /**
     * Keeps its default of 0 when "bytesSent" is missing or cannot be parsed, because the parse
     * failure below is only logged.
     */
    long mBytesSent = 0;
    int mPacketsSent = 0;
    String mCodecName;

    @Override
    public long getBytesSent() {
        return mBytesSent;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.calls.statistics.IKandyCallSendAudioRTPStatistics#getPacketsSent()
     */
    @Override
    public int getPacketsSent() {
        return mPacketsSent;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.calls.statistics.IKandyCallSendAudioRTPStatistics#getCodecName()
     */
    @Override
    public String getCodecName() {
        return mCodecName;
    }

    @Override
    public void initFromCallStatisticsMap(HashMap<String, String> statistics) {
        try{
            // A missing key gives null, and Long.parseLong(null) throws NumberFormatException, so
            // an absent entry lands in the catch and the previous value stays.
            mBytesSent = Long.parseLong(statistics.get("bytesSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mBytesSent : " + e);
        }

        try{
            mPacketsSent = Integer.parseInt(statistics.get("packetsSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mPacketsSent : " + e);
        }

        // There is no parse step, so a missing "googCodecName" sets the name to null, while the
        // numeric fields keep their old values.
        mCodecName = statistics.get("googCodecName");

    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("audioSendBytesSent", mBytesSent);
            jsonObject.putOpt("audioSendPacketsSent", mPacketsSent);
            // putOpt skips null values, so a null codec name leaves this key out of the JSON
            // entirely.
            jsonObject.putOpt("audioSendCodecName", mCodecName);
        } catch (JSONException e){
            KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage());
        }

        return jsonObject;
    }

    @Override
    public void initFromJson(JSONObject json){
        // optLong and optInt give 0 for absent keys, and optString gives an empty string rather
        // than null, so a round trip turns a null codec name into an empty one.
        mBytesSent = json.optLong("audioSendBytesSent");
        mPacketsSent = json.optInt("audioSendPacketsSent");
        mCodecName = json.optString("audioSendCodecName");
    }
}
