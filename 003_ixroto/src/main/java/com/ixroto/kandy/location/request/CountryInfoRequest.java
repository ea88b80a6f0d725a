/*
 * Turns a country lookup response into a CountryCodeResponse and hands it to the listener given at
 * construction.
 */
package com.ixroto.kandy.location.request;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.location.model.CountryCodeResponse;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoRequest extends BaseResponseHandler {

    /**
     * Only a KandyCountryInfoResponseListener is accepted here, which the cast in parseResponse2
     * depends on.
     */
    public CountryInfoRequest(KandyCountryInfoResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse2(JSONObject response) {
        if ( response == null ) {
            notifyFailure(501," empty response");
            return;
        }

        // All three keys are required. If any is missing, notifyFailure is called with code 501
        // and the JSON error message, and onRequestSuccess is not called.
        try {
            String countryCode = response.getString("countryCode");
            String countryNameShort = response.getString("countryNameShort");
            String countryNameLong = response.getString("countryNameLong");
            CountryCodeResponse countryInfo = new CountryCodeResponse(countryCode, countryNameShort, countryNameLong);
            ((KandyCountryInfoResponseListener)listener).onRequestSuccess(countryInfo);


        } catch (JSONException e) {
            notifyFailure(501, e.getLocalizedMessage());
        }
    }
}
