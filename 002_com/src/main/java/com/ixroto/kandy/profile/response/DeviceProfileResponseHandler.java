/*
 * Parses a devices array into DeviceProfile objects and passes the list to the
 * KandyDeviceProfileResponseListener through the inherited listener field, cast back to that type.
 * A null result or a missing devices array is reported through notifyFailure with code 10501
 * instead. Entries are read leniently: a malformed entry is skipped, and a missing field stays
 * null in its profile.
 */
package com.ixroto.kandy.profile.response;

import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.profile.device.DeviceProfile;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class DeviceProfileResponseHandler extends BaseResponseHandler {


    public DeviceProfileResponseHandler(KandyDeviceProfileResponseListener listener) {
        super(listener);
    }

    @Override
    public final void parseResponse2(JSONObject result) {
        if (result == null){
            notifyFailure(10501 ," empty response");
            return;
        }

        // Starts as null so that a JSONException ends up on the same failure path as an absent
        // array.
        JSONArray jsonDevices = null;
        try {
            jsonDevices = result.getJSONArray("devices");
        } catch (JSONException e1) {
            KandyLog.w("KandyDeviceProfileResponseHandler", "parseResponse: " + e1.getLocalizedMessage());
        }
        
        if(jsonDevices == null) {
            notifyFailure(10501 ," empty response");
            return;
        }
        
        // Capacity is the array length; the list ends up shorter when entries are skipped.
        ArrayList listDP = new ArrayList(jsonDevices.length());
        JSONObject jsonObj = null;
        for (int i = 0; i < jsonDevices.length(); i++) {
            // Reset on each pass so that a failed read cannot reuse the previous device's object.
            jsonObj = null;
            try {
                jsonObj = jsonDevices.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.w("KandyDeviceProfileResponseHandler", "parseResponse: " + e.getLocalizedMessage());
            }
            
            if(jsonObj == null) {
                KandyLog.w("KandyDeviceProfileResponseHandler", "parseResponse: " + "deviceJSONObj is null");
                continue;
            }
            
            // id and displayName are read separately, so one missing field still yields a profile
            // with the other field set and the missing one null.
            String kandyDeviceId = null;
            String deviceDisplayName = null;
            try {
                kandyDeviceId = jsonObj.getString("id");
            } catch (JSONException e) {
                KandyLog.w("KandyDeviceProfileResponseHandler", "parseResponse: " + e.getLocalizedMessage());
            }

            try {
                deviceDisplayName = jsonObj.getString("displayName");
            } catch (JSONException e) {
                KandyLog.w("KandyDeviceProfileResponseHandler", "parseResponse: " + e.getLocalizedMessage());
            }


            DeviceProfile deviceProfile = new DeviceProfile();
            deviceProfile.setKandyDeviceId(kandyDeviceId);
            deviceProfile.setDeviceDisplayName(deviceDisplayName);
            listDP.add(deviceProfile);
        }
        ((KandyDeviceProfileResponseListener)listener).onRequestSuccess(listDP);
    }
}
