/*
 * Holds a device location, a location status and two country names, and turns them into a flat
 * JSON object through toJSON. The values are fixed when the object is built, and the getters
 * return them unchanged. Each key is written in its own try block, so a JSON error on one key is
 * logged and the other keys are still written.
 */
package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.rest.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyLocationParams extends JsonParams {

    private final static String TAG = KandyLocationParams.class.getSimpleName();
    private Location mLocation;
    private KandyLocationStatus mLocationStatus;
    private String mCountryNameShort;
    private String mCountryNameLong;

    /**
     * Provides the parameters of IKandyLocationService.reportLocation().
     *
     * @param location
     *            full user's location provided by device, can be null
     * @param locationStatus
     *            {@link KandyLocationStatus}
     * @param countryShortName
     *            short country name
     * @param countyLongName
     *            long country name
     */
    public KandyLocationParams(Location location, KandyLocationStatus locationStatus, String countryShortName, String countyLongName) {
        mLocation = location;
        mLocationStatus = locationStatus;
        mCountryNameShort = countryShortName;
        mCountryNameLong = countyLongName;
    }

    public Location getLocation() {
        return mLocation;
    }

    public KandyLocationStatus getLocationStatus() {
        return mLocationStatus;
    }

    public String getCountryNameShort() {
        return mCountryNameShort;
    }

    public String getCountryNameLong() {
        return mCountryNameLong;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        // The latitude, longitude and accuracy keys are written only when a Location was given.
        // With a null location, the object carries only the status and country keys.
        if (mLocation != null) {
            try {
                jsonObject.put("latitude", mLocation.getLatitude());
                jsonObject.put("longitude", mLocation.getLongitude());
                jsonObject.put("accuracy_meters", mLocation.getAccuracy());
            } catch (JSONException e) {
                KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // The enum constant is stored as an object and becomes text through its toString when
            // serialized. ACTIVE therefore gives "active", while UPDATING has no override and
            // gives "UPDATING". A null status removes the key, because org.json's put with a null
            // value deletes the mapping.
            jsonObject.put("location_status", mLocationStatus);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        try {
            // As with the status, a null short or long country name leaves its key out of the
            // object instead of storing a null value.
            jsonObject.put("country_short_code", mCountryNameShort);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        try {
            jsonObject.put("country_long_code", mCountryNameLong);
        } catch (JSONException e) {
            KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
        }
        return jsonObject;
    }
}
