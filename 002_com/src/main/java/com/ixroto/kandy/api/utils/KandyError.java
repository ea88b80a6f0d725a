package com.ixroto.kandy.api.utils;

import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for representing common errors.
 */
public class KandyError  implements JsonSerializable {
    /**
     * With the default constructor and no parsing, the code stays 0 and the reason null.
     */
    private static final String TAG = "KandyError";
    private int mErrorCode;
    private String mReason;

    /**
     * Constructor with initiated values
     *
     * @param reason The textual description of the error
     * @param errorCode The error code
     */
    public KandyError(String reason,int errorCode) {
        this.mReason = reason;
        this.mErrorCode = errorCode;
    }

    /**
     * Default constructor
     */
    public KandyError() {

    }

    /**
     * @return mErrorCode
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return mReason
     */
    public String getReason() {
        return mReason;
    }

    /**
     * Init from json response returned from server.
     *
     * @param jsonObject Response JSON format.
     */
    @Override
    public void initFromJson(JSONObject jsonObject) {
        // The reason is assigned before the code is parsed. If parsing the code fails, the new
        // reason is kept and the code keeps its prior value.
        try {
            mReason = jsonObject.getString("reason");
            mErrorCode = jsonObject.getInt("status_code");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Convert KandyError object to its JSON parameters/format.
     *
     * @return JSONObject from instance values.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "KandyError [mReason=" + mReason + ", mErrorCode=" + mErrorCode + "]";
    }
}
