/*
 * Turns a JSON reply holding a country code and short and long country names into a
 * CountryCodeResponse and delivers it to a KandyCountryInfoResponseListener, or reports failure
 * through the base class's notifyFailure. All three string fields are required, so one missing key
 * gives a failure and never a partly filled result.
 */
package com.ixroto.kandy.location.response;

import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.location.model.CountryCodeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation for the {@link KandyCountryInfoResponseListener} response callback
 */
public final class CountryInfoResponseHandler extends BaseResponseHandler {

    /**
     * Instantiates a new Country info response handler.
     *
     * @param listener the listener
     */
    public CountryInfoResponseHandler(final KandyCountryInfoResponseListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse2(final JSONObject obj) {
        // A null reply and a parse error both report code 10501; only the message differs.
        if (obj == null) {
            notifyFailure(10501, " empty response");
        } else {
            String countryCode;
            String countryNameShort;
            String countryNameLong;
            try {
                // getString throws JSONException when the key is absent, which jumps to the catch
                // before the listener gets any success call.
                countryCode = obj.getString("countryCode");
                countryNameShort = obj.getString("countryNameShort");
                countryNameLong = obj.getString("countryNameLong");
                CountryCodeResponse countryCodeResponse = new CountryCodeResponse(countryCode, countryNameShort,
                        countryNameLong);

                ((KandyCountryInfoResponseListener)listener).onRequestSuccess(countryCodeResponse);

            } catch (JSONException e) {
                notifyFailure(10501, e.getLocalizedMessage());
            }
        }
    }
}
