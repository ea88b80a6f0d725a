/*
 * Applies a validation reply to the session user and domain, then reports the same values to the
 * listener as a ValidationResponse. full_user_id and user_password are required. If either is
 * missing, getString throws before any session write and failure 10501 is reported instead.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.provisioning.models.ValidationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidationResponseHandler extends BaseResponseHandler
{
    public ValidationResponseHandler(KandyValidationResponseListener responseListener)
    {
        super(responseListener);
    }

    @Override
    public final void parseResponse2(JSONObject result)
    {
        // The response carries credentials, so only its presence is logged
        KandyLog.d("KandyValidationResponseHandler","parseResponse: has result: " + (result != null));

        // A null reply fails with 10501 without touching the session.
        if (null == result) {
            notifyFailure(10501, " empty response");
            return;
        }

        try
        {
            // optString yields an empty string for an absent key, so the access token, device id,
            // user and domain name never fail the call.
            String accessToken = result.optString("user_access_token");
            String deviceId = result.optString("device_id");
            String fullUserId = result.getString("full_user_id");
            String user = result.optString("user_id");
            String userPassword = result.getString("user_password");
            String domainName = result.optString("domain_name");

            // All reads finish before this point, so the session is either updated with every
            // value or not at all.
            KandyUser kandyUser = KandyCore.getInstance().getSessionManager().getUser();
            kandyUser.setKandyDeviceId(deviceId);
            kandyUser.setAccessToken(accessToken);
            kandyUser.setUserId(fullUserId);
            kandyUser.setUser(user);
            kandyUser.setPassword(userPassword);

            KandyCore.getInstance().getSessionManager().getDomain().setName(domainName);

            // The device id and access token go into the response as well as into the session
            // copy.
            ValidationResponse validationResponse = new ValidationResponse();
            validationResponse.setDeviceId(deviceId);
            validationResponse.setAccessToken(accessToken);
            validationResponse.setFullUserId(fullUserId);
            validationResponse.setUser(user);
            validationResponse.setPassword(userPassword);
            validationResponse.setDomainName(domainName);

            ((KandyValidationResponseListener) listener).onRequestSuccess(validationResponse);
        }
        catch (JSONException e)
        {
            notifyFailure(10501, e.getLocalizedMessage());
        }
    }
}
