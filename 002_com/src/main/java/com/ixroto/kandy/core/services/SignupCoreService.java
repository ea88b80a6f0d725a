/*
 * Sends signup, verification, signoff, token and provisioning requests to the configured host over
 * HTTP, mapping each reply onto a listener callback. Each public method checks its arguments and
 * the access token it needs, reporting a failure through onRequestFailed and returning before any
 * request is built. Only then does it assemble QueryParams (and a JSON body where one is sent) and
 * pass them to HttpRequestHelper with a response handler. State lives outside the class: tokens
 * come from RequestUtils, session data from Kandy.getSession or KandyCore's session manager, and
 * the host from KandyGlobalSettingsImpl. requestDomainToken writes the fetched token onto the
 * session manager's domain, and requestRefresh resets the session manager.
 */
package com.ixroto.kandy.core.services;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.provisioning.ProvisioningClient;
import com.ixroto.kandy.provisioning.handlers.DomainTokenListener;
import com.ixroto.kandy.provisioning.handlers.DomainTokenResponseHandler;
import com.ixroto.kandy.provisioning.handlers.HeaderEnhancementResponseHandler;
import com.ixroto.kandy.provisioning.handlers.ProvisionDataResponseHandler;
import com.ixroto.kandy.provisioning.handlers.ProvisionInfoResponseHandler;
import com.ixroto.kandy.provisioning.handlers.ProvisionResponseHandler;
import com.ixroto.kandy.provisioning.handlers.ValidationResponseHandler;
import com.ixroto.kandy.provisioning.models.DomainAccessToken;
import com.ixroto.kandy.provisioning.models.ValidationCodeWrapperParams;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.network.NetworkReachability;
import com.ixroto.kandy.telephony.TelephonyHelper;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service in charge of sending signup and provisioning requests to the server host.
 */
public final class SignupCoreService extends ProvisioningClient{

    /**
     * Log tag shared by every KandyLog call in this class, so all of its log lines can be filtered
     * together.
     */
    private static final String TAG = "KandySignupCoreService";

    /**
     * Every endpoint path starts with Settings.VERSION and is joined to a host by
     * HttpRequestHelper, so changing that constant moves all of these endpoints at once.
     */
    final private static String DOMAIN_ACCESS_TOKENS_URL = Settings.VERSION + "/domains/accesstokens";
    final private static String USER_ACCESS_TOKENS_URL = Settings.VERSION + "/domains/users/accesstokens";
    /**
     * requestValidation's switch picks this path for SMS and the IVR path on the next line for
     * CALL.
     */
    final private static String SMS_VERIFICATION_URL = Settings.VERSION + "/domains/verifications/smss";
    final private static String IVR_VERIFICATION_URL = Settings.VERSION + "/domains/verifications/ivr";
    /**
     * Signoff issues an HTTP DELETE on this path rather than a POST.
     */
    final private static String DEVICES_URL = Settings.VERSION + "/users/devices";
    /**
     * validateUser posts the verification code and device details here.
     */
    final private static String REGISTRATIONS_URL = Settings.VERSION + "/api_wrappers/registrations";
    final private static String VERIFICATION_CODES_URL = Settings.VERSION + "/domains/verifications/codes";
    final private static String PROVISION_USER_URL = Settings.VERSION + "/domains/provision/users/user";
    final private static String USER_ID_URL = Settings.VERSION + "/domains/users/user_id";
    final private static String USER_DETAILS_URL = Settings.VERSION + "/api_wrappers/registrations/users/details";
    /**
     * Unlike the other paths, this one is posted to the header enhancement host built by
     * getHeaderEnhancementServicesUrl, not to the configured host URL.
     */
    final private static String USER_REGISTRATIONS_URL = Settings.VERSION + "/domains/users/registrations";
    final private static String USER_PROVISION_URL = Settings.VERSION + "/users/provision/users/user";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static SignupCoreService instance = null;

    /**
     * Private constructor of the signup service
     */
    private SignupCoreService() {
        KandyLog.d(TAG, "initialize KandySignupCoreService");
    }

    /**
     * Returns the single instance of the {@link SignupCoreService}
     * @return The singleton instance of the SignupCoreService
     */
    public synchronized static SignupCoreService getInstance() {
        // getInstance is synchronized on the class, so concurrent first calls cannot create two
        // instances.
        if (null == instance) {
            instance = new SignupCoreService();
        }
        return instance;
    }

    /**
     * Send sign up request to host server.
     * @param methoud The kind of validation method
     * @param userId The user phone number to signup with
     * @param countryNameShort The user country code
     * @param ivrPrefix The user ivr prefix code in case
     *        the validation methoud is by phone call
     * @param listener A callback to be invoked when the request completed.
     *        On success the call back will receive only the feedback of success.
     */
    @Override
    public final void requestValidation(KandyValidationMethoud methoud, final String userId, final String countryNameShort, final String ivrPrefix,
            final KandyResponseListener listener) {

        //Printing sign up request details
        KandyLog.d(TAG, "sendSignupRequest: methoud: " + methoud + " userID: " + userId + " countryNameShort: " + countryNameShort);

        // Check the passed methoud
        if (null == methoud) {
            // methoud is checked first because a switch on a null enum would throw a
            // NullPointerException further down.
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid validation methoud: " + methoud);
            if (null != listener) {
                // Every argument check reports code 2002 and returns before the token lookup, so
                // no request is sent for bad input.
                listener.onRequestFailed(2002, "invalid validation methoud: " + methoud);
            }
            return;
        }

        // Check the passed user id
        if (null == userId || TextUtils.isEmpty(userId)) {
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid user ID");
            if (null != listener) {
                listener.onRequestFailed(2002, "invalid user ID: " + userId);
            }
            return;
        }

        // Check the passed country code
        if (null == countryNameShort || TextUtils.isEmpty(countryNameShort)) {
            KandyLog.e(TAG, "sendValidationCodeWrapper:  Invalid country code");
            if (null != listener) {
                listener.onRequestFailed(2002, "invalid country code: " + countryNameShort);
            }
            return;
        }

        // get domain access token
        String accessToken = RequestUtils.getAccessToken(AccessTokenType.DOMAIN);
        // The token is only read after the arguments pass, so argument errors are reported even
        // when no domain token exists.
        if (null == accessToken) {
            KandyLog.e(TAG, "sendSignupRequest:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // The body carries the country code and phone number under the keys the server reads; the
        // user's number goes in as user_phone_number.
        JSONObject body = new JSONObject();
        try {
            // Insert the country code to the request body
            body.put("user_country_code", countryNameShort);
            // Insert the phone number to the request's body
            body.put("user_phone_number", userId);
            // Only null is skipped here; an empty ivrPrefix is still sent, and for SMS a non-null
            // prefix is sent as well.
            if (ivrPrefix != null)
                body.put("ivr_call_intercept_prefix", ivrPrefix);
        } catch (JSONException e) {
            KandyLog.e(TAG, "sendValidationCodeViaSMS:  " + e.getLocalizedMessage());
            if (null != listener) {
                listener.onRequestFailed(10501, e.getLocalizedMessage());
                return;
            }
        }
        String methodURL;
        // SMS goes to the SMS path and CALL to the IVR path; any other enum constant fails with
        // 10501 and no request is made.
        switch(methoud){
            case SMS :
                methodURL = SMS_VERIFICATION_URL;
                break;
            case CALL :
                methodURL = IVR_VERIFICATION_URL;
                break;
            default:
                if (null != listener) {
                    listener.onRequestFailed(10501, "unknown validation methoud: " + methoud);
                }
                return;
        }

        // The domain token travels as a query parameter built by RequestUtils, not in the JSON
        // body.
        QueryParams params = RequestUtils.createParams(accessToken);

        // Running the validation request
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), methodURL, params, body, new BaseResponseHandler(listener) {
            // The reply body is only logged; the caller learns of success through
            // onRequestSucceded but receives none of the returned data.
            @Override
            public final void parseResponse2(JSONObject result) {
                KandyLog.d(TAG, "parseResponse: result: " + result);

                // listener is declared as KandyResponseListener, so this cast does not change its
                // type.
                if (listener != null){
                    ((KandyResponseListener) listener).onRequestSucceded();
                }
            }
        } );
    }

    /**
     * Send validation request to host server. This method should follow a signup request and
     * is responsible of sending the validation request to the server host.
     * @param phoneNumber The user phone number.
     * @param validationCode The code that was supposed to reach the user device.
     *        The user should provide this code and it will be checked in this method.
     * @param countryNameShort ISO 3166 standard two letters code of the country
     *        which refer to this session.
     * @param listener A callback to be invoked when the request completed.
     *        The callback will carry the validation response on success.
     */
    @Override
    public final void validateUser(final String phoneNumber, final String validationCode, final String countryNameShort,
            final KandyValidationResponseListener listener){
        // Declared up front but only assigned once all three arguments have passed their checks.
        String domainAccessToken;
        KandyLog.d(TAG, "validation: phoneNumber: " + phoneNumber + " validationCode: " +
                validationCode + " twoLetterISOCountryCode: " + countryNameShort);

        // Check the passed phone number
        if (null == phoneNumber || TextUtils.isEmpty(phoneNumber)) {
            // Checks run in the order phone number, country code, validation code, so with several
            // bad values only the first is reported.
            if (listener != null){
                listener.onRequestFailed(2002, "invalid phone number: " + phoneNumber);
            }
            return;
        }

        // Check the passed country code
        if (null == countryNameShort || TextUtils.isEmpty(countryNameShort)) {
            if (listener != null){
                listener.onRequestFailed(2002, "invalid two letter ISO country code: " + countryNameShort );
            }
            return;
        }

        // Check the passed validation code
        if (null == validationCode || TextUtils.isEmpty(validationCode)) {
            if (null != listener){
                listener.onRequestFailed(2002, "invalid validation code: " + validationCode);
            }
            return;
        }

        // Get the credentials to be used for this request
        domainAccessToken = RequestUtils.getAccessToken(AccessTokenType.DOMAIN);

        // Make sure the token is valid
        if (null == domainAccessToken) {
            if (listener != null){
                listener.onRequestFailed(10510, "invalid access token: " + domainAccessToken);
            }
            return;
        }

        // Platform, model and OS version from this object fill the body's client software and
        // hardware fields.
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo();

        // The native device id is read from the public session's user, not from DeviceInfo.
        String deviceNativeId = Kandy.getSession().getKandyUser().getNativeDeviceId();
        String clientSwType = deviceInfo.getPlatform();
        String clientHwIndentifier = deviceInfo.getModel();
        String clientHwVersion = deviceInfo.getOsVersion();

        // Prepare the body for the request
        ValidationCodeWrapperParams body = new ValidationCodeWrapperParams(validationCode, deviceNativeId, clientSwType, clientHwIndentifier, clientHwVersion, countryNameShort, phoneNumber);

        // The query carries the domain token plus a fixed client_sw_version and the platform again
        // as client_sw_type, which is also in the body.
        QueryParams params = RequestUtils.createParams(domainAccessToken);
        params.add("client_sw_version", 572);
        params.add("client_sw_type", DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());

        // Running the validation request
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), REGISTRATIONS_URL, params, body.toJson(), new ValidationResponseHandler(new KandyValidationResponseListener() {

            // The caller's listener is wrapped so a null listener is tolerated and success is
            // logged before the response is forwarded unchanged.
            @Override
            public void onRequestFailed(int httpCode, String errorDescription) {
                if(listener != null)
                    listener.onRequestFailed(httpCode, errorDescription);
            }

            @Override
            public void onRequestSuccess(IKandyValidationResponse response) {
                KandyLog.d(TAG, "onRequestSuccess:  number: " + phoneNumber + " successfully signup");
                if(listener != null)
                    listener.onRequestSuccess(response);
            }
        }));
    }

    /**
     * Initiate the signoff session. The signoff request needs a user access token.
     * @param listener A callback to be invoked on request completed, and carries only general
     *        services feedback.
     */
    @Override
    public final void requestRefresh(final KandyResponseListener listener) {

        // Signoff needs a user token, not the domain token used by the signup methods.
        KandyLog.d(TAG, "sendSignoffRequest: listener: " + listener);

        // Get the credentials to be used for this request
        String userToken = RequestUtils.getAccessToken(AccessTokenType.USER);
        // Make sure user token is valid
        if (null == userToken) {
            KandyLog.e(TAG, "sendSignoffRequest:  invalid accessToken");
            if (listener != null){
                listener.onRequestFailed(10510, "invalid access token: " + userToken);
            }
            return;
        }

        // The device id comes from KandyCore's session manager, the same object reset below once
        // the request completes.
        String deviceID = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();

        // Without a device id the request is not sent and the session is left untouched.
        if (null == deviceID) {
            KandyLog.e(TAG, "sendSignoffRequest:  invalid device ID");
            if (null != listener) {
                listener.onRequestFailed(2002, "invalid device ID: " + deviceID);
            }
            return;
        }

        // The DELETE carries only the user token; the device id read above is not added to the
        // query.
        QueryParams params = RequestUtils.createParams(userToken);

        // Sending the signoff request to the server
        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), DEVICES_URL, params, new ResponseHandler(new KandyResponseListener() {

            // The session is reset before the caller is told, so the callback already sees a fresh
            // session.
            @Override
            public void onRequestSucceded() {
                // Signoff succeeded - resetting the session to its initial state
                KandyCore.getInstance().resetSessionManager();
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onRequestFailed(int httpCode, String errorDescription) {
                // The session is reset and success is reported even when the server request fails
                KandyCore.getInstance().resetSessionManager();
                if(listener != null)
                    listener.onRequestSucceded();
            }
        })
        );
    }

    /**
     * Fetch the customer level access token using the given credentials, for further
     * calls to the host server during session processes.
     * @param apiKey Customer level access token to perform this fetch from the server
     * @param apiSecret Property corresponding to the given customer level access token
     * @param listener A callback to be invoked on request completed, and carries only general
     * services feedback.
     */
    @Override
    public final void requestDomainToken(String apiKey, String apiSecret, final DomainTokenListener listener) {

        // Print the arguments of the called method
        KandyLog.d(TAG, "getCustomerLevelAccessToken: apiKey: " + apiKey + " listener: " + listener);

        // apiKey fills the slot other methods use for an access token, and neither apiKey nor
        // apiSecret is checked before sending.
        QueryParams params = RequestUtils.createParams(apiKey);
        // The secret is sent as a query parameter of this GET.
        params.add("domain_api_secret", apiSecret);
        // Sending the request to the server
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), DOMAIN_ACCESS_TOKENS_URL, params, new DomainTokenResponseHandler(new DomainTokenListener() {

            // Failures are passed through unchanged and nothing is stored on the session.
            @Override
            public void onRequestFailed(int httpCode, String errorDescription) {
                if(listener != null) {
                    listener.onRequestFailed(httpCode, errorDescription);
                }
            }

            @Override
            public void onDomainTokenReceived(DomainAccessToken domainAccessToken) {
                // The token is stored on the session manager's domain before the listener runs, so
                // the callback executes with the session already holding it.
                String token = domainAccessToken.getToken();
                KandyCore.getInstance().getSessionManager().getDomain().setAccessToken(token);
                if (listener != null) {
                    listener.onDomainTokenReceived(domainAccessToken);
                }
            }
        })
        );
    }

    /**
     * Get the provisioning details of the given user.
     * @param emailAddress The user email
     * @param listener A callback to be invoked on request completed.
     */
    @Override
    public final void provisionUser(final String emailAddress, final KandyProvsionResponseListener listener) {
        // Assigned only after the email address has passed its check.
        String accessToken;

        // Print the arguments of the called method
        KandyLog.d(TAG, "getUserDetails: emaliAddress: " + emailAddress);

        // Check if the passed email is valid
        if (null == emailAddress || TextUtils.isEmpty(emailAddress)) {
            // Code 2002 covers both a null and an empty address; nothing is sent.
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid email Address: " + emailAddress);
            }
            return;
        }

        // get domain access token
        accessToken = RequestUtils.getAccessToken(AccessTokenType.DOMAIN);

        // Check if the access token was fetched successfully
        if (null == accessToken) {
            // This lookup needs the domain token, so it fails with 10510 while RequestUtils has
            // none.
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + accessToken);
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        // The email address is sent as the user_id parameter of the GET.
        params.add("user_id", emailAddress);
        // Running the request
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), PROVISION_USER_URL, params, new ProvisionResponseHandler(listener));
    }

    /**
     * Get the registration details of the user with the given phone number, authorized by the
     * domain API key.
     * @param twoLetterISOCountryCode The user two letter country code
     * @param userPhoneNumber The user phone number
     * @param listener A callback to be invoked on request completed.
     */
    @Override
    public final void requestProvisionInfo(String twoLetterISOCountryCode, String userPhoneNumber, final KandyProvisionInfoResponseListener listener){
        // This request is authorized by the domain API key taken from the session, so no access
        // token lookup is made.
        String apiKey = Kandy.getSession().getKandyDomain().getApiKey();

        // TextUtils.isEmpty is true for null as well as empty, so one check covers both.
        if (TextUtils.isEmpty(apiKey)) {
            if (listener != null){
                listener.onRequestFailed(2002, "invalid apiKey: " + apiKey);
            }
            return;
        }

        // The order is API key, phone number, country code; the first failing one is reported with
        // 2002.
        if (TextUtils.isEmpty(userPhoneNumber)) {
            if (listener != null){
                listener.onRequestFailed(2002, "invalid user phone number: " + userPhoneNumber);
            }
            return;
        }

        if (TextUtils.isEmpty(twoLetterISOCountryCode)) {
            if (listener != null){
                listener.onRequestFailed(2002, "invalid user teo letter country code: " + twoLetterISOCountryCode);
            }
            return;
        }

        // The API key goes where other methods put an access token, followed by the phone number
        // and country code.
        QueryParams params = RequestUtils.createParams(apiKey);
        params.add("user_phone_number", userPhoneNumber);
        params.add("user_country_code", twoLetterISOCountryCode);
        // Sending the request to the server
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                USER_DETAILS_URL, params,
                new ProvisionInfoResponseHandler(listener));
    }

    /**
     * Get and build the provision information to be handed to header enhancement service.
     * @param listener A callback to be invoked on request completed, the caller
     * will receive the relevant provisioned data if request success.
     */
    @Override
    public final void requestHeaderEnhancementInfo(final KandyHeaderEnhancementProvisionInfoResponceListener listener){
        // A user token is preferred; the header enhancement key below is used only when none is
        // available.
        String userToken = RequestUtils.getAccessToken(AccessTokenType.USER);
        String heKey = "YOUR_HEADER_ENHANCEMENT_API_KEY";
        // Without a user token the header enhancement key is used instead
        if (null == userToken) {
            // Lack of a user token is not treated as an error here; the request continues with the
            // key.
            KandyLog.i(TAG, "getHeaderEnhancementProvisionInfo:  no accessToken, using API key");
            // No user token, we are going to use the apiKey
            userToken = heKey;
            // This check is only reached on the no-token path, so a user token skips it.
            if (TextUtils.isEmpty(heKey)) {
                KandyLog.e(TAG, "getHeaderEnhancementProvisionInfo:  invalid HE Key");
                if (null != listener) {
                    listener.onRequestFailed(10510, "invalid apiKey: " + userToken);
                }
                return;
            }
        }

        // The native device id is always sent, even when the telephony values below cannot be
        // read.
        String deviceId = Kandy.getSession().getKandyUser().getNativeDeviceId();

        // The connection type is sampled once here and reported as the wifi parameter.
        boolean isWifi = NetworkReachability.getInstance().getConnectionType().equals(ConnectionType.WIFI);

        // -1 marks a value that could not be read
        int cellId = -1;
        // A SecurityException from a telephony read is logged and leaves -1 in place, so a missing
        // permission drops the value instead of failing the request.
        try {
            cellId = TelephonyHelper.getInstance().getCellId();
        } catch (SecurityException e) {
            KandyLog.e(TAG, e.getLocalizedMessage());
        }

        // The country and network codes are read outside any try block and are simply omitted
        // later when empty.
        final String mcc = TelephonyHelper.getInstance().getMobileCountryCode();
        final String mnc = TelephonyHelper.getInstance().getMobileNetworkCode();

        // Uses the same -1 default as cellId, which tells the query builder below to leave LAC
        // out.
        int lac = -1;
        try {
            lac = TelephonyHelper.getInstance().getLocationAreaCode();
        } catch (SecurityException e) {
            KandyLog.e(TAG, e.getLocalizedMessage());
        }

        // Starts as null, so a failed read results in no imsi parameter.
        String subscriberId = null;
        try {
            subscriberId = TelephonyHelper.getInstance().getSubscriberId();
        } catch (SecurityException e) {
            KandyLog.e(TAG, e.getLocalizedMessage());
        }

        // The query is keyed by whichever credential was chosen above: the user token or the
        // header enhancement key.
        QueryParams parameters = RequestUtils.createParams(userToken);

        parameters.add("device_native_id", deviceId);

        // Sent as the strings yes or no rather than a boolean.
        parameters.add("wifi", isWifi ? "yes" : "no");

        // Example: if getCellId threw SecurityException, cellId stays -1 and the cellId parameter
        // is left out.
        if(cellId != -1)
            parameters.add("cellId", cellId);

        // Null or empty values are skipped, so only values that were actually read reach the
        // server.
        if(!TextUtils.isEmpty(mcc))
            parameters.add("MCC", mcc);

        if(!TextUtils.isEmpty(mnc))
            parameters.add("MNC", mnc);

        if(lac != -1)
            parameters.add("LAC", lac);

        // The subscriber id is sent under the key imsi.
        if(!TextUtils.isEmpty(subscriberId))
            parameters.add("imsi", subscriberId);

        String url;
        // The URL is assigned inside the condition; a null result from a malformed host URL
        // triggers this failure when a listener is set.
        if(TextUtils.isEmpty(url = getHeaderEnhancementServicesUrl()) && listener != null){
            listener.onRequestFailed(10011, "Please check you host URL format.");
            return;
        }
        // The POST has no body; all data travels in the query parameters, sent to the derived host
        // rather than the configured one.
        HttpRequestHelper.post(url , USER_REGISTRATIONS_URL, parameters, null, new HeaderEnhancementResponseHandler(listener));
    }

    /**
     * Builds the header enhancement services host final URL
     * @return The header enhancement services host final URL, or null if the host URL is malformed
     */
    private static String getHeaderEnhancementServicesUrl(){
        // Turns the configured host URL into a scheme, host and optional port, dropping any path.
        KandyLog.d(TAG, "getHeaderEnhancementServicesUrl:  ");
        try {
            // Host URL parsing throws MalformedURLException when the URL has no valid scheme,
            // which is caught below.
            URL hostUrl = new URL(KandyGlobalSettingsImpl.getInstance().getKandyHostURL());
            String host= hostUrl.getHost();
            return "http://" + host + (hostUrl.getPort() == -1 ? "" : ":" + hostUrl.getPort());

        } catch (MalformedURLException e) {
            KandyLog.e(TAG, "getHeaderEnhancementProvisionInfo: " + e.getLocalizedMessage());
            // Returning null lets requestHeaderEnhancementInfo report the malformed host URL
            // through its listener.
            return null;
        }
    }

    /**
     * Get the user provisioning data.
     * @param userId The user id to get provision for
     * @param listener A callback to be invoked on request completed.
     */
    @Override
    public final void requestProvisionData(final KandyRecord userId, final KandyProvisionDataResponseListener listener) {
        // Assigned after the user record passes its check.
        String accessToken;

        // Print the arguments of the called method
        KandyLog.d(TAG, "getUserProvisionData: userId: " + userId);

        // Check if the passed user id is valid
        if (null == userId || TextUtils.isEmpty(userId.getUserName())) {
            // A null record and a record with an empty user name both fail here with 2002.
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid userId : " + userId);
            }
            return;
        }

        // get user access token
        accessToken = RequestUtils.getAccessToken(AccessTokenType.USER);

        // Check if the access token was fetched successfully
        if (null == accessToken) {
            // Unlike provisionUser, this request needs a user token, so it fails while no user is
            // signed in.
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + accessToken);
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        // Only the record's user name is sent, as user_id, to the user-scoped provisioning path.
        params.add("user_id", userId.getUserName());
        // Running the request
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), USER_PROVISION_URL, params, new ProvisionDataResponseHandler(listener));
    }
}
