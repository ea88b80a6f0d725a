/*
 * Singleton service that opens a user's connection to the Kandy host and reports the device's
 * network state. Both login routes, by credentials in reconnect and by access token in
 * loginWithToken, build a QueryParams object, append the same device fields through
 * addDeviceParams, and issue an HTTP GET. A ConnectResponseHandler callback then passes the
 * SessionConfig or the failure on to the caller's listener. unregister gathers connection type and
 * cell details and POSTs them with the user access token. Domain credentials, user and device ids
 * are read from the session manager held by KandyCore, so that shared state must be set before
 * these calls.
 */
package com.ixroto.kandy.core.services;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.connect.notify.ConnectServiceNotifier;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.analytics.settings.SessionConfig;
import com.ixroto.kandy.connect.response.ConnectResponseHandler;
import com.ixroto.kandy.connect.response.ConnectResponseListener;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.network.NetworkReachability;
import com.ixroto.kandy.telephony.TelephonyHelper;

/**
 * Core registration service: connects users to Kandy and reports their network details.
 *
 */
public final class RegistrationCoreService extends ConnectServiceNotifier {
    /**
     * Every path is relative to the host URL from KandyGlobalSettingsImpl and is prefixed by
     * Settings.VERSION.
     */
    private static final String CONFIGURATIONS_PATH = Settings.VERSION + "/api_wrappers/configurations";
    private static final String DOMAIN_CONNECTION_PATH = Settings.VERSION + "/api_wrappers/connection/domain";
    private static final String USER_CONNECTION_PATH = Settings.VERSION + "/api_wrappers/connection/user";
    private static final String ACCESS_TOKEN_CONNECTION_PATH = Settings.VERSION + "/api_wrappers/connections/user/access_token";
    private static final String USER_LOGIN_PATH = Settings.VERSION + "/api_wrappers/login/user";
    private static final String CONNECTION_TYPE_PATH = Settings.VERSION + "/devices/connection_type";

    /**
     * Created lazily by getInstance and only assigned under that method's class-level lock.
     */
    private static RegistrationCoreService instance = null;

    /**
     * KandyRegistrationCoreService initialize.
     */
    private RegistrationCoreService() {
        KandyLog.d("KandyRegistrationCoreService", "initialize KandyRegistrationCoreService");
    }

    /**
     * Gets the registration core service instance.
     *
     * @return the registration core service instance
     */
    public static synchronized RegistrationCoreService getInstance() {
        // Because getInstance is synchronized, two first callers cannot both see null and build
        // two instances.
        if (instance == null) {
            instance = new RegistrationCoreService();
        }

        return instance;
    }

    @Override
    public void connect(final KandyRecord user, final String password,
                        final KandyLoginResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reconnect(final KandyRecord user, final String password,
                          final KandyLoginResponseListener listener) {
        KandyLog.d("KandyRegistrationCoreService", "connect: userId: " + user);

        // Secret and key are read fresh from the session domain on each call, so changing the
        // domain between calls changes which route is taken.
        final String apiSecret = KandyCore.getInstance().getSessionManager().getDomain().getApiSecret();
        // Only a null secret disqualifies the domain route, while the key, user URI and password
        // must each also be non-empty to count as valid.
        final boolean isDomainAdminCredentialsValid = (apiSecret != null);

        final String apiKey = KandyCore.getInstance().getSessionManager().getDomain().getApiKey();
        final boolean isAPIKeyValid = (apiKey != null && !TextUtils.isEmpty(apiKey));

        final boolean isUserIdValid = (user != null && !TextUtils.isEmpty(user.getUri()));
        final boolean isPasswordValid = (password != null && !TextUtils.isEmpty(password));

        // The first matching branch picks the endpoint. With key, secret and user URI all present
        // the domain route wins even if a password is given. With key, user and password but a
        // null secret the user route is used. With no key but user and password the login route
        // sends the full URI, and anything else fails at once.
        final String url;
        final QueryParams params = new QueryParams();
        // Device fields are added first, so every request that is sent carries them ahead of the
        // auth fields.
        addDeviceParams(params);

        /* Add auth params */

        if (isDomainAdminCredentialsValid && isAPIKeyValid && isUserIdValid) {

            url = DOMAIN_CONNECTION_PATH;

            params.add("key", apiKey);
            params.add("domain_api_secret", apiSecret);
            // The user id sent is getUserName, although validity was checked only on getUri.
            params.add("user_id", user.getUserName());

        } else if (isAPIKeyValid && isUserIdValid && isPasswordValid) {

            url = USER_CONNECTION_PATH;

            params.add("key", apiKey);
            params.add("user_id", user.getUserName());
            params.add("user_password", password);

        } else if (isUserIdValid && isPasswordValid) {

            /*
             * if we are on this block, no API key was set,
             * so log in with the full user id and password.
             */

            url = USER_LOGIN_PATH;

            params.add("key", "YOUR_DEFAULT_API_KEY");
            params.add("full_user_id", user.getUri());
            params.add("user_password", password);
        } else {
            /** Not one of the above scenarios, stop. */
            if (listener != null) {
                // No request is sent in this case; the message embeds user, which prints as null
                // when no record was given.
                listener.onRequestFailed(2002, "invalid user id: " + user);
            }

            return;
        }

        // The outcome reaches the caller only through the listener, via the callbacks below, not
        // through any return value.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), url, params,
                new ConnectResponseHandler(new ConnectResponseListener() {
                    @Override
                    public void onResponse(SessionConfig response) {
                        KandyLog.d("KandyRegistrationCoreService", "onRequestSuccess: response: " + response);

                        // Session user fields are written only on success, so a rejected attempt
                        // leaves the previous user, password and URI in place.
                        KandyCore.getInstance().getSessionManager().getUser().setUser(user.getUserName());
                        KandyCore.getInstance().getSessionManager().getUser().setPassword(password);
                        KandyCore.getInstance().getSessionManager().getUser().setUserId(user.getUri());

                        /*
                         * notify listeners
		                 */
                        if (listener != null && listener instanceof ConnectResponseListener) {
                            ((ConnectResponseListener) listener).onResponse(response);
                        } else if (listener != null) {
                            // A listener that also implements ConnectResponseListener receives the
                            // full SessionConfig, and any other listener gets only
                            // onLoginSucceeded. With a null listener the result is dropped after
                            // the session is updated.
                            listener.onLoginSucceeded();
                        }

                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e("KandyRegistrationCoreService", "onRequestFailed: responseCode: " + responseCode +
                                " err: " + err);

		                /*
                         * notify listeners
		                 */
                        if (listener != null) {
                            // The server's code and message are forwarded unchanged, and the
                            // session user is not touched.
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    // Left empty; success is reported to the caller only from onResponse.
                    @Override
                    public void onLoginSucceeded() {
                    }
                }));

    }

    /**
     * Add device param to current params object.
     *
     * @param params The params to be added to the request
     */
    private static void addDeviceParams(final QueryParams params) {
        /*
         * Add device params
         */
        params.add("client_sw_version", 572);
        // The platform value is sent twice, as client software type and as device family.
        // device_native_id is read from the session user, so it reflects whatever that object
        // holds when the request is built.
        params.add("client_sw_type", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());
        params.add("device_os_version", DeviceInfoHolder.getInstance().getDeviceInfo().getOsVersion());
        params.add("device_family", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());
        params.add("device_name", DeviceInfoHolder.getInstance().getDeviceInfo().getModel());
        params.add("device_native_id", KandyCore.getInstance().getSessionManager().getUser().getNativeDeviceId());

    }

    @Override
    public void loginWithToken(String userAccessToken, final KandyLoginResponseListener listener) {
        KandyLog.d("KandyRegistrationCoreService", "connect: userAccessToken: " + userAccessToken);

        // TextUtils.isEmpty covers both null and the empty string, so either one fails fast with
        // code 10510 and no request is made.
        if (TextUtils.isEmpty(userAccessToken)) {
            KandyLog.e("KandyRegistrationCoreService", "connect:  invalid user access token");
            if (listener != null) {
                listener.onRequestFailed(10510,
                        "invalid user access token");
            }
            return;
        }
        // RequestUtils.createParams seeds the parameters from the token before the device fields
        // are appended.
        final QueryParams params = RequestUtils.createParams(userAccessToken);

        addDeviceParams(params);

        // Unlike reconnect, success here leaves the session user fields unchanged; the listener
        // dispatch is otherwise the same.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), ACCESS_TOKEN_CONNECTION_PATH, params,
                new ConnectResponseHandler(new ConnectResponseListener() {
                    @Override
                    public void onResponse(SessionConfig response) {
                        KandyLog.d("KandyRegistrationCoreService", "onRequestSuccess: response: " + response);

		                /*
                         * notify listeners
		                 */
                        if (listener != null && listener instanceof ConnectResponseListener) {
                            ((ConnectResponseListener) listener).onResponse(response);
                        } else if (listener != null) {
                            listener.onLoginSucceeded();
                        }

                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e("KandyRegistrationCoreService", "onRequestFailed: responseCode: " + responseCode +
                                " err: " + err);

		                /*
                         * notify listeners
		                 */
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    // Left empty; success is reported to the caller only from onResponse.
                    @Override
                    public void onLoginSucceeded() {
                    }
                }));
    }

    /**
     * Gets the Kandy session object that contains the details about the currently logged in user.
     *
     * @return the session
     */
    @Override
    public KandyAccessSettings getSession() {
        // Delegates to the access module kept by KandyCore, and nothing is cached in this service.
        return KandyCore.getInstance().getModules().getAccessModule().getSession();
    }

    /**
     * Sends a request that reports the connection details by the user. <br>
     * The server will use these parameters to optimize the way it handles the current connection (In case of reconnect using different connection, etc.)
     *
     * @param listener The listener notified for the success/failure of the operation
     */
    @Override
    public void unregister(final KandyResponseListener listener) {
        // Two checks that fail fast come first, then network and cell details are collected, and
        // then a single POST is sent.
        KandyLog.d("KandyRegistrationCoreService", "sendNetworkReport: ");

        // The user-type access token is required, and a null token stops with code 10510 before
        // any network or telephony lookup.
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyRegistrationCoreService", "sendNetworkReport:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510,
                        "invalid access token");
            }
            return;
        }

        final String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        // A missing Kandy device id is reported with its own code, 10501; only null is rejected
        // here.
        if (kandyDeviceId == null) {
            KandyLog.e("KandyRegistrationCoreService", "sendNetworkReport:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(10501,
                        "invalid device ID");
            }
            return;
        }

        /*
         * Collect connection details.
         */

        String connectionType = "NONE";
        // Both type and subtype default to "NONE" whenever getActiveNetworkInfo2 returns null, so
        // both params are always present in the request.
        NetworkInfo networkInfo = NetworkReachability.getActiveNetworkInfo2(Kandy.getApplicationContext());
        if (networkInfo != null) {
            connectionType = networkInfo.getTypeName();
        }

        String connectionSubType = "NONE";
        NetworkInfo subtypeNetworkInfo = NetworkReachability.getActiveNetworkInfo2(Kandy.getApplicationContext());
        if (subtypeNetworkInfo != null) {
            // getSubtypeName gives the finer-grained type from NetworkInfo, alongside the coarse
            // type name above.
            connectionSubType = subtypeNetworkInfo.getSubtypeName();
        }

        /*
         * Collect MNO details.
         */

        int cellId = -1; // Unknown
        // -1 marks an unknown value. A SecurityException is logged and leaves -1 in place, so the
        // report is still sent without this field.
        try {
            cellId = TelephonyHelper.getInstance().getCellId();
        } catch (SecurityException sex) {
            KandyLog.e("KandyRegistrationCoreService", sex.getLocalizedMessage());
        }

        // MCC and MNC are read without a guard, and null or empty values are dropped from the
        // request below.
        String mcc = TelephonyHelper.getInstance().getMobileCountryCode();
        String mnc = TelephonyHelper.getInstance().getMobileNetworkCode();

        int lac = -1; // Unknown
        try {
            lac = TelephonyHelper.getInstance().getLocationAreaCode();
        } catch (SecurityException sex) {
            KandyLog.e("KandyRegistrationCoreService", sex.getLocalizedMessage());
        }

        /*
         * Prepares request params
         */
        final QueryParams params = RequestUtils.createParams(accessToken);

        params.add("connection_type", connectionType);
        params.add("connection_sub_type", connectionSubType);
        // Fields still at their unknown value are omitted rather than sent. For example, with
        // cellId -1, mcc "123", an empty mnc and lac 42, the request carries the connection
        // fields, MCC and LAC only.
        if (cellId != -1) {
            params.add("cellId", cellId);
        }

        if (!TextUtils.isEmpty(mcc)) {
            params.add("MCC", mcc);
        }

        if (!TextUtils.isEmpty(mnc)) {
            params.add("MNC", mnc);
        }

        if (lac != -1) {
            params.add("LAC", lac);
        }

        // The caller's listener, possibly null, is handed straight to ResponseHandler, which is
        // the only route by which the outcome reaches the caller.
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), CONNECTION_TYPE_PATH, params, null,
                new ResponseHandler(listener));

    }

    @Override
    public KandyRegistrationState getRegistrationState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public KandyConnectionState getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logout(final KandyLogoutResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
