/*
 * Sends location requests to the Kandy host over HTTP and passes each result to a listener
 * supplied by the caller. One lazily created instance serves all callers. getCountryInfo sends a
 * GET for country codes, adding the device's mobile country code when one is available. It wraps
 * the caller's listener so that each outcome is logged before it is forwarded. requestLocation
 * checks its parameters, then the user access token, then the device ID; it reports the first
 * failure to the listener and returns, and only when all checks pass does it post the location as
 * JSON.
 */
package com.ixroto.kandy.core.services;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.location.LocationServiceBase;
import com.ixroto.kandy.location.response.CountryInfoResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.telephony.TelephonyHelper;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import org.json.JSONObject;

/**
 * This class defines the API for working with the KandyLocationService.
 *
 */
public final class LocationCoreService extends LocationServiceBase {

    private static final String LOG_TAG = "KandyLocationCoreService";

    /** The singleton instance. */
    private static LocationCoreService instance = null;

    /**
     * Instantiates a new kandy location core service.
     * Only internal use.
     */
    private LocationCoreService() {
        super();
        KandyLog.d(LOG_TAG, "initialize KandyLocationCoreService");
    }

    /**
     * Gets the singleton instance.
     *
     * @return single instance of KandyLocationCoreService
     */
    public static synchronized LocationCoreService getInstance() {
        // getInstance is synchronized, so two threads calling it at the same moment cannot both
        // see null and create two instances.
        if (instance == null) {
            instance = new LocationCoreService();
        }
        return instance;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public final void getCountryInfo(final KandyCountryInfoResponseListener listener) {
        KandyLog.d(LOG_TAG, "getCountryCode: listener: " + listener);
        // These query parameters are built from a fixed key string, not from
        // RequestUtils.getAccessToken, so no token lookup happens before this request.
        QueryParams requestParams = RequestUtils.createParams("YOUR_KANDY_API_KEY");
        String mcc = TelephonyHelper.getInstance().getMobileCountryCode();
		// MCC is optional: when the telephony helper returns null, the request is sent without it.
		if (mcc != null) {
            requestParams.add("MCC", mcc);
        }
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                Settings.VERSION + "/domains/countrycodes", requestParams
                , new CountryInfoResponseHandler(new KandyCountryInfoResponseListener() {
                    @Override
                    public final void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(LOG_TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }
                    @Override
                    public final void onRequestSuccess(IKandyAreaCode response) {
                        KandyLog.d(LOG_TAG, "onRequestSuccess: response: " + response);
                        if (listener != null) {
                            listener.onRequestSuccess(response);
                        }
                    }
                }));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void requestLocation(final KandyLocationParams params, final KandyResponseListener listener) {
        // Checks the parameters
        if (params == null) {
            // The checks run in a fixed order and stop at the first failure: params, location,
            // location status, short country name, then long country name. Each one reports 2002
            // and returns before any request is built.
            KandyLog.e(LOG_TAG, "reportLocation:  invalid location parmas");
            if (listener != null) {
                listener.onRequestFailed(2002, " invalid location parmas");
            }
            return;
        }

        if (params.getLocation() == null) {
            KandyLog.e(LOG_TAG, "reportLocation:  invalid location");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid location");
            }
            return;
        }

        if (params.getLocationStatus() == null) {
            KandyLog.e(LOG_TAG, "reportLocation:  invalid location status");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid location status");
            }
            return;
        }

        if (params.getCountryNameShort() == null) {
            KandyLog.e(LOG_TAG, "reportLocation:  invalid country name short");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid country name short");
            }
            return;
        }

        if (params.getCountryNameLong() == null) {
            KandyLog.e(LOG_TAG, "reportLocation:  invalid country name long");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid country name long");
            }
            return;
        }

        // Get Access Token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // Failed to get access token
        if (accessToken == null) {
            // Token and device checks come after parameter validation. A call with bad parameters
            // and no token therefore reports 2002, not 10510.
            KandyLog.e(LOG_TAG, "reportLocation:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Get the current DeviceId , and check it
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (deviceId == null) {
            // A missing device ID ends the call with 10501 before the query parameters or the JSON
            // body are built.
            KandyLog.e(LOG_TAG, "reportLocation:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(10501, "invalid device ID");
            }
            return;
        }

        // Here every check has passed. The token goes into the query parameters, and the body is
        // whatever params.toJSON() returns; ResponseHandler reports the server's reply to the
        // listener.
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        JSONObject parameters = params.toJSON();

        // Run the request
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), Settings.VERSION + "/devices/location",
                requestParams, parameters, new ResponseHandler(listener));

    }

}
