/*
 * Collects a device display name, plus an optional name and family set afterwards, and serialises
 * them into a request body whose fields sit under a "device_params" object.
 */
package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.HandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyDeviceProfileParams extends HandlerBase {
    private static final String TAG = "KandyDeviceProfileParams";

    private String mDeviceDisplayName;
    private String mDeviceName;
    private String mDeviceFamily;

    /**
     * The display name is fixed at construction; there is no setter for it.
     */
    public KandyDeviceProfileParams(String deviceDisplayName) {
        mDeviceDisplayName = deviceDisplayName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceFamily(String deviceFamily) {
        mDeviceFamily = deviceFamily;
    }

    /**
     * Null fields are left out, so with only the display name set the result is
     * {"device_params":{"device_display_name":...}}; each put failure is logged and skipped rather
     * than thrown.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        if (mDeviceDisplayName != null) {
            try {
                jsonObject.put("device_display_name", mDeviceDisplayName);
            } catch (JSONException ex) {
                KandyLog.e(TAG, "toJSON:  " + ex.getLocalizedMessage(), ex);
            }
        }
        if (mDeviceName != null) {
            try {
                jsonObject.put("device_name", mDeviceName);
            } catch (JSONException ex) {
                KandyLog.e(TAG, "toJSON:  " + ex.getLocalizedMessage(), ex);
            }
        }
        if (mDeviceFamily != null) {
            try {
                jsonObject.put("device_family", mDeviceFamily);
            } catch (JSONException ex) {
                KandyLog.e(TAG, "toJSON:  " + ex.getLocalizedMessage(), ex);
            }
        }

        // Wrapping happens even when every field is null, giving an empty inner object rather than
        // no body.
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("device_params", jsonObject);
        } catch (JSONException ex) {
            KandyLog.e(TAG, "toJSON:  " + ex.getLocalizedMessage(), ex);
        }

        return requestJSON;
    }
}
