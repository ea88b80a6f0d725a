/*
 * Sends two kinds of requests to the Kandy host: a GET that asks for country-code info, filtered
 * by the device's mobile country code when one is known, and a POST that reports the device's
 * location. Each one reads the host URL from the global settings, builds query parameters around
 * an access token, and passes a response handler that carries the result back to the caller's
 * listener. A single shared instance is used, reached through getInstance.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.location.LocationServiceBase;
import com.ixroto.kandy.location.response.CountryInfoRequest;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.telephony.TelephonyInfo;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import org.json.JSONObject;

public class LocationManager extends LocationServiceBase {

    private static final String logTag = LocationManager.class.getSimpleName();

    // Singleton
    private static LocationManager instance = null;
    /**
     * The method is synchronized, so two threads making the first call at the same time still get
     * the same instance.
     */
    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private LocationManager() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * @return User Domain URL for requests
     */
    public String getHostUrl() {
        // The host is read from the global settings on every call, so a change to that setting
        // takes effect on the next request.
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * @return Device URL for requests
     */
    private String getDeviceLocationUrl() {
        // A path relative to the host, prefixed with the configured API version; it is used by
        // requestLocation.
        return KandyConfig.version + "/devices/location";
    }

    /**
     * @return Country codes URL for requests
     */
    private String getCountryCodesUrl() {
        // A path relative to the host, prefixed with the configured API version; it is used by
        // getCountryInfo.
        return KandyConfig.version + "/domains/countrycodes";
    }


    /**
     * Fetches the country information for this domain. The result arrives later through the
     * listener, not as a return value, and the listener may be null.
     */
    public void getCountryInfo(final KandyCountryInfoResponseListener listener) {
        KandyLog.d(logTag, "getCountryCode: " + " listener: " + listener);

        // kandy DOMAIN token
        String accessToken = "YOUR_KANDY_DOMAIN_TOKEN";
        if (null == accessToken) {
            KandyLog.e(logTag, "getCountryCode: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510,"invalid access token");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        // The MCC comes from the telephony info. If it is null, the request is still sent but
        // without the MCC filter.
        String mcc = TelephonyInfo.getInstance().getMcc();
        if (mcc != null) {
            params.add("MCC", mcc);
        }
        // Call HTTP GET
        HttpRequests.get( getHostUrl(), getCountryCodesUrl(), params, null, new CountryInfoRequest (
                new KandyCountryInfoResponseListener() {

                    // The wrapper listener logs the failure and passes the code and message
                    // through unchanged.
                    @Override
                    public void onRequestFailed(int responseValue, String response) {
                        KandyLog.e(logTag, "onRequestFailed: " + " responseCode: " + responseValue + " err: " + response);
                        if (null != listener) {
                            listener.onRequestFailed(responseValue, response);
                        }
                        return;
                    }

                    // The parsed area code is logged and then handed to the caller's listener as
                    // it is.
                    @Override
                    public void onRequestSuccess(IKandyAreaCode AreaCode) {
                        KandyLog.d(logTag, "onRequestSuccess: " + " response: " + AreaCode);
                        if (null != listener) {
                            listener.onRequestSuccess(AreaCode);
                        }
                        return;
                    }

                }));

        return;
    }


    /**
     * Reports the device location with a POST. The five input fields are checked in order: the
     * params object, then location, then status, then short and long country names. The first
     * missing one fails with 511 before any token or device lookup, so a partial location is never
     * sent.
     */
    public void requestLocation(KandyLocationParams locationData, final KandyResponseListener listener) {
        if(null == locationData) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid location parmas");
            if (null != listener) {
                listener.onRequestFailed(511,
                        " invalid location parmas");
            }
            return;
        }

        if(null == locationData.getLocation()) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid location");
            if (null != listener) {
                listener.onRequestFailed(511,
                        "invalid location");
            }
            return;
        }

        if(null == locationData.getLocationStatus()) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid location status");
            if (null != listener) {
                listener.onRequestFailed(511,
                        "invalid location status");
            }
            return;
        }

        if(null == locationData.getCountryNameShort()) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid country name short");
            if (null != listener) {
                listener.onRequestFailed(511,
                        "invalid country name short");
            }
            return;
        }
        if(null == locationData.getCountryNameLong()) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid country name long");
            if (null != listener) {
                listener.onRequestFailed(511,
                        "invalid country name long");
            }
            return;
        }

        // Get access-token
        String accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);
        // A missing user token fails with 510. This check runs after input validation, so bad
        // input is reported first even when the user is not logged in.
        if (null == accessToken) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        // Get device-id
        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        // The device ID is taken from the session's user. If it is null, the call fails with 501
        // and no request is sent.
        if (null == deviceId) {
            KandyLog.e(logTag, "reportLocation: "
                    + " invalid device ID");
            if (null != listener) {
                listener.onRequestFailed(501,
                        "invalid device ID");
            }
            return;
        }

        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);
        // The device ID travels in the query string, while the location itself is sent as the JSON
        // body built by locationData.toJSON. The SimpleResponseHandler passes success or failure
        // to the listener.
        params.add("device_id", deviceId);

        // create the json
        JSONObject info = locationData.toJSON();

        // Call HTTP POST
        HttpRequests.post(getHostUrl(), getDeviceLocationUrl(), params, info,
                new SimpleResponseHandler(listener));

        return ;
    }
}
