/*
 * Converts a server reply listing the user's devices into DeviceProfile objects and hands the list
 * to the device-profile listener given to the constructor. A reply that is null or lacks a devices
 * array fails with code 501. Malformed entries are skipped one by one, so one bad element does not
 * fail the whole reply.
 */
package com.ixroto.kandy.c.c.profile.response;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.c.c.profile.model.DeviceProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfileResponseParser extends ResponseHandler {

    private static final String TAG = DeviceProfileResponseParser.class.getSimpleName();

    /**
     * parseResponse later casts the inherited listener field back to
     * KandyDeviceProfileResponseListener, relying on this constructor's parameter type.
     */
    public DeviceProfileResponseParser(KandyDeviceProfileResponseListener callback) {
        super(callback);
    }

    @Override
    public void parseResponse(JSONObject response) {
        // check for null
        if (response == null) {
            handleFailure(501, " empty response");
            return;
        }

        JSONArray devicesJsonArray;
        try {
            devicesJsonArray = response.getJSONArray("devices");
        }
        catch (JSONException e) {
            devicesJsonArray = null;
            KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
        }

        // A missing key and a non-array value both end here with the same 501 failure used for a
        // null response, so callers cannot tell these cases apart.
        if (devicesJsonArray == null) {
            handleFailure(501, " empty response");
            return;
        }

        // An empty devices array is not a failure: the loop body never runs and the listener
        // receives an empty list.
        final ArrayList<IKandyDeviceProfile> deviceProfileList = new ArrayList<>(devicesJsonArray.length());

        for (int j = 0; j < devicesJsonArray.length(); j++) {
            JSONObject deviceJSONObj;
            try {
                deviceJSONObj = devicesJsonArray.getJSONObject(j);
            }
            catch (JSONException e) {
                deviceJSONObj = null;
                KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
            }
            if (deviceJSONObj == null) {
                KandyLog.w(TAG, "parseResponse: deviceJSONObj is null");
                continue;
            }

            // A missing id or displayName is only logged, and the profile is still added with that
            // field null. For [{"id":"a"}, 5] the list gets one profile with id a and a null name,
            // and element 5 is skipped at the check above.
            String id = null;
            try {
                id = deviceJSONObj.getString("id");
            }
            catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
            }

            String displayName = null;
            try {
                displayName = deviceJSONObj.getString("displayName");
            }
            catch (JSONException e) {
                KandyLog.w(TAG, "parseResponse: " + e.getLocalizedMessage());
            }

            DeviceProfile profile = new DeviceProfile();
            profile.setKandyDeviceId(id);
            profile.setDeviceDisplayName(displayName);

            deviceProfileList.add(profile);
        }

        ((KandyDeviceProfileResponseListener) listener).onRequestSuccess(deviceProfileList);
    }
}
