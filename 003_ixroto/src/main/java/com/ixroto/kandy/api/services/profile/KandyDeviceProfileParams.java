/*
 * Builds the body of a device profile update. The display name comes from the constructor, and the
 * device name and family come from optional setters. toJSON nests all three under a single
 * "device_params" object. It reads the fields when it is called, so call the setters before
 * toJSON.
 */
package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.rest.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyDeviceProfileParams extends JsonParams {

    private final static String TAG = KandyDeviceProfileParams.class.getSimpleName();
    private String mDeviceDisplayName;
    private String mDeviceName;
    private String mDeviceFamily;

    /**
     * Sets up user profile parameters.
     *
     * @param deviceDisplayName
     *            Update device display name.
     */
    public KandyDeviceProfileParams(String deviceDisplayName) {
        this.mDeviceDisplayName = deviceDisplayName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceFamily(String deviceFamily) {
        mDeviceFamily = deviceFamily;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // Each field is added only when it is non-null, so any value never set is left out. With
        // all three null, the result is {"device_params":{}}.
        if (mDeviceDisplayName != null) {
            try {
                jsonObject.put("device_display_name", mDeviceDisplayName);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            }
        }
        if (mDeviceName != null) {
            try {
                jsonObject.put("device_name", mDeviceName);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            }
        }
        if (mDeviceFamily != null) {
            try {
                jsonObject.put("device_family", mDeviceFamily);
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            }
        }

        // The fields are wrapped one level deep. For example, setting only the display name
        // "Tablet" gives {"device_params":{"device_display_name":"Tablet"}}.
        JSONObject jsonObjectMain = new JSONObject();
        try {
            jsonObjectMain.put("device_params", jsonObject);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        return jsonObjectMain;
    }
}
