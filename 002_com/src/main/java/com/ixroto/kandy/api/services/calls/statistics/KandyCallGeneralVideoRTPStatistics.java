/*
 * Holds the target and actual encoder bitrates for video. They are read from a WebRTC stats map or
 * from JSON and written back under videoGeneral-prefixed JSON keys.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of call general video RTP statistics.
 */
public class KandyCallGeneralVideoRTPStatistics implements IKandyCallGeneralVideoRTPStatistics {

    private static final String TAG = KandyCallGeneralVideoRTPStatistics.class.getSimpleName();

    int mTargetEncBitrate = 0;
    int mActualEncBitrate = 0;

    @Override
    public int getTargetEncBitrate() {
        return mTargetEncBitrate;
    }

    @Override
    public int getActualEncBitrate() {
        return mActualEncBitrate;
    }

    @Override
    public void initFromCallStatisticsMap(HashMap<String, String> map) {
        // Each bitrate is parsed separately. A missing or non-numeric entry, or one past int
        // range, is logged as a warning and leaves that field at its previous value, which is 0 on
        // a new object.
        try { mTargetEncBitrate = Integer.parseInt(map.get("googTargetEncBitrate")); }
        catch (Exception e) {
            KandyLog.w(TAG, "Error parsing mTargetEncBitrate : " + e);
        }

        try { mActualEncBitrate = Integer.parseInt(map.get("googActualEncBitrate")); }
        catch (Exception e) {
            KandyLog.w(TAG, "Error parsing mActualEncBitrate : " + e);
        }
    }

    /**
     * Both values are primitives and never null, so putOpt always writes both keys.
     */
    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt("videoGeneralTargetEncBitrate", mTargetEncBitrate);
            json.putOpt("videoGeneralActualEncBitrate", mActualEncBitrate);
        }
        catch (JSONException e) {
            KandyLog.e(TAG, "toJson:  " +  e.getLocalizedMessage());
        }

        return json;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // optInt gives 0 for an absent or non-numeric key, the same as the field defaults.
        mTargetEncBitrate = json.optInt("videoGeneralTargetEncBitrate");
        mActualEncBitrate = json.optInt("videoGeneralActualEncBitrate");
    }
}
