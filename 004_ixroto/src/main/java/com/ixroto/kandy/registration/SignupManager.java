/*
 * Sends signup, code validation, sign-off, access token and user lookup requests over REST to the
 * host URL from KandyReportSettings, as a lazily created singleton. Most methods follow one
 * pattern: check the inputs, get an access token from AccessTokenProvider, put the token in a
 * QueryBuilder, and hand RestClient a response handler that relays to the caller's listener. Local
 * failures are reported through the listener without any request: 511 for a bad argument, 510 for
 * a missing token and 501 for a JSON or method error. Session state is shared through
 * KandyServiceLocator's session manager. getCustomerLevelAccessToken writes the domain access
 * token there, and a successful sign-off replaces the session's domain and user.
 */
package com.ixroto.kandy.registration;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.constants.ApiConstants;
import com.ixroto.kandy.core.KandyServiceLocator;
import com.ixroto.kandy.rest.path.AccessTokenProvider;
import com.ixroto.kandy.core.services.common.JsonResponseHandler;
import com.ixroto.kandy.core.services.provisioning.BaseProvisioningService;
import com.ixroto.kandy.core.services.provisioning.models.AccessTokenWrapper;
import com.ixroto.kandy.core.services.provisioning.models.SignupWrapper;
import com.ixroto.kandy.core.services.provisioning.models.ValidationMethod;
import com.ixroto.kandy.core.services.provisioning.responses.AccessTokenListener;
import com.ixroto.kandy.core.services.provisioning.responses.AccessTokenResponseHandler;
import com.ixroto.kandy.core.services.provisioning.responses.ProvisionResponseHandler;
import com.ixroto.kandy.core.services.provisioning.responses.ValidationResponseHandler;
import com.ixroto.kandy.report.KandyReportSettings;
import com.ixroto.kandy.device.info.SdkInfo;
import com.ixroto.kandy.device.info.SdkInfoManager;
import com.ixroto.kandy.network.QueryBuilder;
import com.ixroto.kandy.network.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the user signup.
 */
public class SignupManager extends BaseProvisioningService {
    private static final String TAG = SignupManager.class.getSimpleName();

    /**
     * Each path is appended to getHostUrl by RestClient. This one is the GET target for the
     * customer-level access token.
     */
    private static final String ACCESS_TOKEN_PATH = ApiConstants.API_PREFIX +
            "/domains/accesstokens";
    private static final String USER_ACCESS_TOKEN_PATH = ApiConstants.API_PREFIX +
            "/domains/users/accesstokens";
    /**
     * The SMS, CHAT and EMAIL paths are chosen by the validation method in sendSignupRequest.
     */
    private static final String SMS_VERIFICATION_PATH = ApiConstants.API_PREFIX +
            "/domains/verifications/smss";
    private static final String CHAT_SEND_CODE_PATH = ApiConstants.API_PREFIX +
            "/authentication/sendCode/chat";
    private static final String EMAIL_SEND_CODE_PATH = ApiConstants.API_PREFIX +
            "/authentication/sendCode/email";
    /**
     * DELETE target of sendSignoffRequest, which names the device in a device_id query parameter.
     */
    private static final String DEVICES_PATH = ApiConstants.API_PREFIX +
            "/users/devices";
    /**
     * POST target of validateSignupCode.
     */
    private static final String REGISTRATIONS_PATH = ApiConstants.API_PREFIX +
            "/api_wrappers/registrations";
    private static final String VERIFICATION_CODES_PATH = ApiConstants.API_PREFIX +
    		"/domains/verifications/codes";
    /**
     * GET target of getUserDetails.
     */
    private static final String PROVISION_USER_PATH = ApiConstants.API_PREFIX +
    		"/domains/provision/users/user";
    private static final String USER_ID_PATH = ApiConstants.API_PREFIX +
            "/domains/users/user_id";

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static SignupManager instance = null;

    /**
     * The constructor is private, so getInstance is the only way to obtain the object.
     */
    private SignupManager() {
        super();
        KandyLog.d(TAG, "initialize " + TAG);
    }

    public static synchronized SignupManager getInstance() {
        if(instance == null) {
            instance = new SignupManager();
        }
        return instance;
    }

    /**
     * Send signup request , signup request can be done by sending SMS, Chat or Email verification.
     *
     * @param method         the signup method
     * @param userId         the user ID
     * @param countryNameShort the country name short
     * @param listener       the listener
     */
    public void sendSignupRequest(ValidationMethod method,
                                  final String userId,
                                  String countryNameShort,
                                  final KandyResponseListener listener){
        KandyLog.d(TAG,"sendSignupRequest: methoud: " + method + " userID: " + userId + " countryNameShort: " + countryNameShort);

        // A null or UNKNOWN method is rejected here with 511. The switch default below therefore
        // only sees values other than SMS, CHAT and EMAIL.
        if(method == null || ValidationMethod.UNKNOWN.equals(method)){
            KandyLog.e(TAG,"sendValidationCodeWrapper:  Invalid validation methoud: " + method );
            if(listener != null){
                listener.onRequestFailed(511, "invalid validation methoud: " + method);
            }
            return;
        }

        // A null or empty user ID fails with 511 before any token lookup or network work.
        if(userId == null || TextUtils.isEmpty(userId)){
            KandyLog.e(TAG,"sendValidationCodeWrapper:  Invalid user ID" );
            if(listener != null){
                listener.onRequestFailed(511, "invalid user ID: " + userId);
            }
            return;
        }

        if(countryNameShort == null || TextUtils.isEmpty(countryNameShort)){
            KandyLog.e(TAG,"sendValidationCodeWrapper:  Invalid country code" );
            if(listener != null){
                listener.onRequestFailed(511, "invalid country code: " + countryNameShort);
            }
            return;
        }

        // A domain-level token is required; without one the listener gets 510 and nothing is sent.
        String accessToken = AccessTokenProvider.getAccessToken(AccessTokenProvider.TokenType.DOMAIN);
        if(accessToken == null){
            KandyLog.e(TAG,"sendSignupRequest:  invalid accessToken" );
            if(listener != null){
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // The user ID goes into the body as the phone number. For example, userId "5551234" and
        // country "US" give {"user_country_code":"US","user_phone_number":"5551234"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_country_code", countryNameShort);
            jsonObject.put("user_phone_number", userId);
        } catch (JSONException e1) {
            KandyLog.e(TAG,"sendValidationCodeViaSMS:  " + e1.getLocalizedMessage());
            if(listener != null){
                listener.onRequestFailed(501, e1.getLocalizedMessage());
                return;
            }
        }

        String path = null;
        // Maps the method to its endpoint; SMS posts to the verifications path, while CHAT and
        // EMAIL post to the sendCode paths.
        switch (method){
            case SMS:
                path = SMS_VERIFICATION_PATH;
                break;
            case CHAT:
                path = CHAT_SEND_CODE_PATH;
                break;
            case EMAIL:
                path = EMAIL_SEND_CODE_PATH;
                break;
            default:
                if (listener != null) {
                    listener.onRequestFailed(501, "unknown validation methoud: " + method);
                }
                return;
        }

        // The token travels in the query string, and the JSON body is posted alongside it.
        QueryBuilder queryBuilder = AccessTokenProvider.createQueryBuilder(accessToken);
        RestClient.post(getHostUrl(),
                path,
                queryBuilder,
                jsonObject,
                new JsonResponseHandler(listener){
                    // The result is only logged; any response that reaches parseResponse counts as
                    // success for the caller.
                    @Override
                    public void parseResponse(JSONObject result) {
                        KandyLog.d(TAG,"parseResponse: result: " + result);
                        if(listener != null){
                            listener.onRequestSucceded();
                        }
                    }
                });
    }

    /**
     * Checks phone number, country code and validation code in that order; the first empty or null
     * one fails with 511. A missing domain token then fails with 510.
     */
    public void validateSignupCode(final String phoneNumber, final String validationCode, String twoLetterISOCountryCode, final KandyValidationResponseListener listener){
        KandyLog.d(TAG,"validation: phoneNumber: " + phoneNumber + " validationCode: " + validationCode + " twoLetterISOCountryCode: " + twoLetterISOCountryCode);

        if(phoneNumber == null  || TextUtils.isEmpty(phoneNumber)){
            if(listener != null){
                listener.onRequestFailed(511, "invalid phone number: " + phoneNumber);
            }
            return;
        }

        if(twoLetterISOCountryCode == null || TextUtils.isEmpty(twoLetterISOCountryCode)){
            if(listener != null){
                listener.onRequestFailed(511, "invalid two letter ISO country code: " + twoLetterISOCountryCode);
            }
            return;
        }

        if(validationCode == null || TextUtils.isEmpty(validationCode)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid validation code: " + validationCode);
            }
            return;
        }

        String accessToken = AccessTokenProvider.getAccessToken(AccessTokenProvider.TokenType.DOMAIN);
        if(accessToken == null){
            if(listener != null){
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        // The registration body combines the code, the session's native device ID, SDK details,
        // country code and phone number.
        SdkInfo sdkDetails = SdkInfoManager.getInstance().getSdkInfo();
        String deviceId = Kandy.getSession().getKandyUser().getNativeDeviceId();
        SignupWrapper signupWrapper = new SignupWrapper(
                validationCode,
                deviceId,
                sdkDetails.getClientSwType(),
                sdkDetails.getDeviceModel(),
                241,
                sdkDetails.getOsVersion(),
                twoLetterISOCountryCode,
                phoneNumber);

        QueryBuilder queryBuilder = AccessTokenProvider.createQueryBuilder(accessToken);
        // The client version and type are sent in the query string in addition to the body.
        queryBuilder.add("client_sw_version", 241);
        queryBuilder.add("client_sw_type", SdkInfoManager.getInstance().getSdkInfo().getClientSwType());
        // ValidationResponseHandler parses the reply into the inner listener, which logs success
        // and relays both outcomes to the caller's listener.
        RestClient.post(getHostUrl(),
                REGISTRATIONS_PATH,
                queryBuilder,
                signupWrapper.toJson(),
                new ValidationResponseHandler(
                        new KandyValidationResponseListener() {
                            @Override
                            public void onRequestFailed(int errorCode, String err) {
                                if(listener != null) {
                                    listener.onRequestFailed(errorCode, err);
                                }
                            }

                            @Override
                            public void onRequestSuccess(IKandyValidationResponse res) {
                                KandyLog.d(TAG,"onRequestSuccess:  number: " + phoneNumber + " successfully signup");
                                if(listener != null) {
                                    listener.onRequestSuccess(res);
                                }
                            }
                        }
                )
        );
    }


    /**
     * Send signoff request.
     *
     * @param listener the listener
     */
    public void sendSignoffRequest(final KandyResponseListener listener){
        // Unlike the signup calls, sign-off needs the user-level token rather than the domain
        // token.
        KandyLog.d(TAG,"sendSignoffRequest: listener: " + listener);

        String accessToken = AccessTokenProvider.getAccessToken(AccessTokenProvider.TokenType.USER);
        if(accessToken == null){
            KandyLog.e(TAG,"sendSignoffRequest:  invalid accessToken");
            if(listener != null){
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        // The device to remove is the session's Kandy device ID; a null ID fails with 511 before
        // any request.
        String deviceId = KandyServiceLocator.getInstance().getSessionManager().getKandyUser().getKandyDeviceId();
        if(deviceId == null){
            KandyLog.e(TAG,"sendSignoffRequest:  invalid device ID");
            if(listener != null){
                listener.onRequestFailed(511, "invalid device ID: " + deviceId);
            }
            return;
        }

        QueryBuilder queryBuilder = AccessTokenProvider.createQueryBuilder(accessToken);
        queryBuilder.add("device_id", deviceId);
        // Sent as a DELETE with the token and device_id in the query and no body.
        RestClient.delete(getHostUrl(),
                DEVICES_PATH,
                queryBuilder,
                null,
                new JsonResponseHandler(listener){
                    @Override
                    public void parseResponse(JSONObject result) {
                        KandyLog.d(TAG,"parseResponse: result: " + result);
                        // The session is cleared before the listener is told of success, so the
                        // callback already sees an empty domain and user.
                        clearSession();
                        if(listener != null){
                            listener.onRequestSucceded();
                        }
                    }

                    private void clearSession(){
                        // Replacing the KandyDomain discards the access token that
                        // getCustomerLevelAccessToken stored on the previous domain object.
                        KandyServiceLocator.getInstance().getSessionManager().setKandyDomain(new KandyDomain());
                        KandyServiceLocator.getInstance().getSessionManager().setKandyUser(new KandyUser());
                    }
                });
    }

    /**
     * Get the customer level access token.
     *
     * @param apiKey    the API key
     * @param apiSecret the API secret
     * @param listener  the access token listener
     */
    public void getCustomerLevelAccessToken(String apiKey,
                                    String apiSecret,
                                    final AccessTokenListener listener){
        // No token is needed here, because the API key and secret are themselves the credentials,
        // sent as the key and domain_api_secret query parameters.
        KandyLog.d(TAG,"getCustomerLevelAccessToken: apiKey: " + apiKey + " listener: " + listener);

        //build query
        QueryBuilder queryString = new QueryBuilder();
        queryString.add("key", apiKey);
        queryString.add("domain_api_secret", apiSecret);

        RestClient.get(getHostUrl(),
                ACCESS_TOKEN_PATH,
                queryString,
                null,
                new AccessTokenResponseHandler(
                new AccessTokenListener()  {
                    @Override
                    public void onRequestFailed(int errorCode, String err) {
                        if(listener != null) {
                            listener.onRequestFailed(errorCode, err);
                        }
                    }

                    @Override
                    public void onAccessTokenReceived(AccessTokenWrapper accessTokenWrapper) {
                        String accessToken = accessTokenWrapper.getAccessToken();
                        KandyServiceLocator.getInstance().getSessionManager().getKandyDomain().setAccessToken(accessToken);
                        if(listener != null){
                            listener.onAccessTokenReceived(accessTokenWrapper);
                        }
                    }
                }
        ));
    }

    /**
     * Read from KandyReportSettings on every request, so a changed host setting applies to the
     * next call.
     */
    public String getHostUrl(){
        return KandyReportSettings.getInstance().getKandyHostURL();
    }

    /**
     * The email must be non-empty (511) and a domain token must exist (510). The email is then
     * sent as the user_id query parameter, and the caller's listener goes straight to
     * ProvisionResponseHandler.
     */
    public void getUserDetails(String emailAddress, KandyProvsionResponseListener listener){
    	
    	KandyLog.d(TAG,"getUserDetails: emaliAddress: " + emailAddress );

        if(emailAddress == null || TextUtils.isEmpty(emailAddress)){
            if(listener != null){
                listener.onRequestFailed(511, "invalid email Address: " + emailAddress);
            }
            return;
        }

        String accessToken = AccessTokenProvider.getAccessToken(AccessTokenProvider.TokenType.DOMAIN);        
        if(accessToken == null){
            if(listener != null){
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }
        
        QueryBuilder queryString = AccessTokenProvider.createQueryBuilder(accessToken);
        queryString.add("user_id", emailAddress);
        
        RestClient.get(getHostUrl(),
                PROVISION_USER_PATH,
                queryString,
                null,
                new ProvisionResponseHandler(listener));
    }
}
