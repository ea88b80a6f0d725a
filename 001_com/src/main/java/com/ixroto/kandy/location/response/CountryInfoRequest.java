/*
 * Parses the country lookup reply and hands the result to a KandyCountryInfoResponseListener.
 */
package com.ixroto.kandy.location.response;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.areacode.CountryCodeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoRequest extends ResponseHandler {

    public CountryInfoRequest(KandyCountryInfoResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse(JSONObject object) {
        // A null reply is reported through handleFailure with code 501 and nothing else runs.
        if (object == null) {
            handleFailure(501, " empty response");
            return;
        }

        // All three keys are required; if any is missing, getString throws and the failure goes
        // out with code 501 and the parser's message, so onRequestSuccess is never called with
        // partial data.
        try {
            String countryCode = object.getString("countryCode");
            String countryNameShort = object.getString("countryNameShort");
            String countryNameLong = object.getString("countryNameLong");
            CountryCodeResponse response = new CountryCodeResponse(countryCode, countryNameShort,
                    countryNameLong);
            ((KandyCountryInfoResponseListener) listener).onRequestSuccess(response);
        } catch (JSONException e) {
            handleFailure(501, e.getLocalizedMessage());
        }
    }
}
