/*
 * Bundles a device location, its status and the short and long country names, all set once in the
 * constructor, and turns them into a JSON object. toJSON writes latitude, longitude and accuracy
 * only when a Location is present. It then writes each remaining field in its own try block, so a
 * failed put is logged and skipped while the other keys are still written.
 */
package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.HandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyLocationParams extends HandlerBase {

    /**
     * The class name information for log messages
     */
    @SuppressWarnings("unused")
    private static final String TAG = KandyLocationParams.class.getSimpleName();

    private Location mLocation;
    private KandyLocationStatus mLocationStatus;
    private String mCountryNameShort;
    private String mCountryNameLong;

    public KandyLocationParams(Location location, KandyLocationStatus locationStatus, String countryNameShort, String countryNameLong) {
        this.mLocation = location;
        this.mLocationStatus = locationStatus;
        this.mCountryNameShort = countryNameShort;
        this.mCountryNameLong = countryNameLong;

    }

    public Location getLocation() {
        return mLocation;
    }

    public KandyLocationStatus getLocationStatus(){
        return mLocationStatus;
    }

    public String getCountryNameShort() {
        return mCountryNameShort;
    }

    public String getCountryNameLong() {
        return mCountryNameLong;
    }

    public JSONObject toJSON() {

        JSONObject jsonData = new JSONObject();

        // With no Location, the object has no latitude, longitude or accuracy_meters keys at all.
        // put throws JSONException for non-finite numbers such as NaN, so a bad value stops the
        // remaining coordinate keys but keeps those already written.
        if (mLocation != null) {
            try {
                jsonData.put("latitude", mLocation.getLatitude());
                jsonData.put("longitude", mLocation.getLongitude());
                jsonData.put("accuracy_meters", mLocation.getAccuracy());
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            }
        }

        // A null status or country name leaves its key out, since put with a null value removes
        // the key rather than storing null.
        try {
            jsonData.put("location_status", this.mLocationStatus);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonData.put("country_short_code", this.mCountryNameShort);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }

        try {
            jsonData.put("country_long_code", this.mCountryNameLong);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }

        return jsonData;

    }
}
