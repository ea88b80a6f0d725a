/*
 * Request payload that carries a device location, its status and two country codes, and serializes
 * them into a flat JSON body in toJSON. The values are fixed at construction, and toJSON only
 * reads them.
 */
package com.ixroto.kandy.api.services.location;

import android.location.Location;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyLocationParams extends RequestBase {
  private static final String TAG = KandyLocationParams.class.getSimpleName();

  private Location mLocation;
  private KandyLocationStatus mLocationStatus;
  private String mCountryNameShort;
  private String mCountryNameLong;

  public KandyLocationParams(Location location, KandyLocationStatus status, String countryNameShort, String countryNameLong) {
    super();
    mLocation = location;
    mLocationStatus = status;
    mCountryNameShort = countryNameShort;
    mCountryNameLong = countryNameLong;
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

  /**
   * Each key is put in its own try block, so a failure on one field is logged and the remaining
   * fields are still written.
   */
  public JSONObject toJSON() {
    JSONObject body = new JSONObject();

    // With no Location, the latitude, longitude and accuracy_meters keys are left out entirely
    // rather than written as zero.
    if (mLocation != null) {
      try {
        body.put("latitude", mLocation.getLatitude());
        body.put("longitude", mLocation.getLongitude());
        body.put("accuracy_meters", mLocation.getAccuracy());
      } catch (JSONException e) {
        KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
      }
    }

    try {
      // org.json's put removes the mapping when the value is null, so a null status or null
      // country code leaves that key out of the body.
      body.put("location_status", mLocationStatus);
    } catch (JSONException e) {
      KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
    }

    try {
      body.put("country_short_code", mCountryNameShort);
    } catch (JSONException e) {
      KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
    }

    try {
      body.put("country_long_code", mCountryNameLong);
    } catch (JSONException e) {
      KandyLog.e(TAG, "toJSON:  " + e.getLocalizedMessage(), e);
    }

    return body;
  }
}
