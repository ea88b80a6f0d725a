/*
 * Reads a validation response and copies the device id, access token, both user ids and the
 * password into the session user, and the domain name into the session domain. It then reports the
 * same values to the validation listener as a ValidationResponse. All six keys are required.
 */
package com.ixroto.kandy.provisioning.response;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.provisioning.model.ValidationResponse;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Response parser for validation response.
 * 
 */
public class ValidationResponseParser extends ResponseHandler {

    public ValidationResponseParser(KandyValidationResponseListener listener) {
        super(listener);
    }

    private static final String TAG = ValidationResponseParser.class.getSimpleName();

    @Override
    public void parseResponse(JSONObject result) {
        // The response holds the access token and password, so its content is not logged
        KandyLog.d(TAG, "parseResponse: result received: " + (result != null));
        String accessToken = null;
        String domainName = null;
        String userId = null;
        String deviceId = null;
        String userPassword = null;
        String user = null;

        if (result == null) {
            handleFailure(501, " empty response");
            return;
        }
        // Every key is read before anything is written, so if any key is missing the catch reports
        // 501 and the session is left unchanged.
        try {
            accessToken = result.getString("user_access_token");
            deviceId = result.getString("device_id");
            userId = result.getString("full_user_id");
            user = result.getString("user_id");
            userPassword = result.getString("user_password");
            domainName = result.getString("domain_name");

            // full_user_id is stored through setUserId and user_id through setUser, the same
            // mapping the user creation parser uses.
            KandyUser kandyUser = KandyCore.getInstance().getSessionManager().getUser();
            kandyUser.setKandyDeviceId(deviceId);
            kandyUser.setAccessToken(accessToken);
            kandyUser.setUserId(userId);
            kandyUser.setUser(user);
            kandyUser.setPassword(userPassword);

            KandyCore.getInstance().getSessionManager().getDomain().setName(domainName);

            ValidationResponse response = new ValidationResponse();
            // The device id is what the response exposes as its account name.
            response.setAccountName(deviceId);
            response.setSessionToken(accessToken);
            response.setUserId(userId);
            response.setUser(user);
            response.setUserPassword(userPassword);
            response.setDomainName(domainName);
            ((KandyValidationResponseListener) listener).onRequestSuccess(response);
        } catch (JSONException e) {
            handleFailure(501, e.getLocalizedMessage());
        }

    }

}
