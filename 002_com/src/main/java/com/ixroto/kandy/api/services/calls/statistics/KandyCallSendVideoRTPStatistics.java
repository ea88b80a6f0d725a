/*
 * Holds the outgoing video RTP statistics for a call: bytes sent, codec name, and the frame
 * height, width and rate sent. The values are filled from a raw string map or from JSON and
 * serialised to "videoSend"-prefixed JSON keys. Each numeric entry is parsed in its own try block,
 * so a bad or missing entry keeps that field's previous value and does not stop the fields after
 * it. The JSON keys written by toJson are the same ones initFromJson reads, so the two form a
 * round trip. The raw map keys are a separate set.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyCallSendVideoRTPStatistics implements IKandyCallSendVideoRTPStatistics {

    private static final String TAG = "KandyCallSendVideoRTPStatistics";

    /**
     * Stays 0 when the map never supplied a parsable value.
     */
    long mBytesSent = 0;
    String mCodecName;
    /**
     * The frame fields are plain ints, so a value above Integer.MAX_VALUE fails to parse and the
     * field keeps its previous value.
     */
    int mFrameHeightSent = 0;
    int mFrameWidthSent = 0;
    int mFrameRateSent = 0;

    @Override
    public long getBytesSent() {
        return mBytesSent;
    }

    @Override
    public String getCodecName() {
        return mCodecName;
    }

    /**
     * @see IKandyCallSendVideoRTPStatistics#getFrameHeightSent()
     */
    @Override
    public int getFrameHeightSent() {
        return mFrameHeightSent;
    }

    /**
     * @see IKandyCallSendVideoRTPStatistics#getFrameWidthSent()
     */
    @Override
    public int getFrameWidthSent() {
        return mFrameWidthSent;
    }

    /**
     * @see IKandyCallSendVideoRTPStatistics#getFrameRateSent()
     */
    @Override
    public int getFrameRateSent() {
        return mFrameRateSent;
    }

    @Override
    public void initFromCallStatisticsMap(HashMap<String, String> statistics) {
        try{
            mBytesSent = Long.parseLong(statistics.get("bytesSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mBytesSent : " + e);
        }

        try{
            // Each field is parsed separately, so if, for example, "googFrameHeightSent" is
            // absent, only the height is skipped and width and rate are still read.
            mFrameHeightSent = Integer.parseInt(statistics.get("googFrameHeightSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mFrameHeightSent : " + e);
        }

        try{
            mFrameWidthSent = Integer.parseInt(statistics.get("googFrameWidthSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mFrameWidthSent : " + e);
        }

        try{
            mFrameRateSent = Integer.parseInt(statistics.get("googFrameRateSent"));
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mFrameRateSent : " + e);
        }

        try{
            // HashMap.get returns null for a missing key rather than throwing, so an absent codec
            // entry sets the name to null here instead of keeping the old value.
            mCodecName = statistics.get("googCodecName");
        }catch(Exception e){
            KandyLog.w(TAG, "Error parsing mCodecName : " + e);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // JSONObject key order is not significant, so the order of these puts does not affect
            // readers. A null codec name is omitted by putOpt.
            jsonObject.putOpt("videoSendBytesSent", mBytesSent);
            jsonObject.putOpt("videoSendCodecName", mCodecName);
            jsonObject.putOpt("videoSendFrameHeightSent", mFrameHeightSent);
            jsonObject.putOpt("videoSendFrameWidthSent", mFrameWidthSent);
            jsonObject.putOpt("videoSendFrameRateSent", mFrameRateSent);
        } catch (JSONException e){
            KandyLog.e(TAG, "toJson:  " + e.getLocalizedMessage());
        }

        return jsonObject;
    }

    @Override
    public void initFromJson(JSONObject json){
        // optInt and optLong return 0 for missing keys, so a partial JSON object resets the absent
        // fields to 0 instead of keeping their prior values.
        mBytesSent = json.optLong("videoSendBytesSent");
        mCodecName = json.optString("videoSendCodecName");
        mFrameHeightSent = json.optInt("videoSendFrameHeightSent");
        mFrameWidthSent = json.optInt("videoSendFrameWidthSent");
        mFrameRateSent = json.optInt("videoSendFrameRateSent");
    }
}
