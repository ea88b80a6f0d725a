/*
 * Applies a provisioning reply to the session. It requires a user_data object and reads every
 * other field on its own, then writes them all onto the session's KandyUser and domain and reports
 * that user through onRequestSuccess. Five values come from the top level of the reply and three
 * come from user_data. Any field that cannot be read is logged and left null rather than failing
 * the call.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProvisionResponseHandler extends BaseResponseHandler
{
    public ProvisionResponseHandler(KandyProvsionResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public final void parseResponse2(JSONObject result)
    {

        // A null reply fails at once with code 10501, before the session is touched.
        if (null == result) {
            notifyFailure(10501, " empty response");
            return;
        }
        JSONObject userData = null;
        try {
            userData = result.getJSONObject("user_data");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }
        // A missing or non-object user_data is also treated as an empty response, so no session
        // field is changed.
        if (null == userData) {
            notifyFailure(10501, " empty response");
            return;
        }


        String user_id = null;
        String user = null;
        String user_password = null;
        String domain_name = null;
        String user_phone_number = null;
        String user_virtual_phone_number = null;
        String user_access_token = null;
        String user_country_code = null;
        // Each key has its own try, so one absent field cannot stop the rest. Note that the
        // top-level user_id goes to setUser, while full_user_id goes to setUserId.
        try {
            user = result.getString("user_id");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }

        // The virtual number, phone number and country code are read from user_data, not from the
        // top-level reply.
        try {
            user_virtual_phone_number = userData.getString("user_virtual_phone_number");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }
        try {
            user_country_code = userData.getString("user_country_code");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }

        try {
            user_id = result.getString("full_user_id");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }
        try {
            user_phone_number = userData.getString("user_phone_number");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }

        try {
            user_access_token = result.getString("user_access_token");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }
        try {
            domain_name = result.getString("domain_name");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }
        try {
            user_password = result.getString("user_password");
        } catch (JSONException e) {
            KandyLog.d("KandyProvisionResponseHandler", "parseResponse: " + e.getLocalizedMessage());
        }

        // Every setter runs even for null values, so a field missing from this reply clears
        // whatever the session user held before.
        KandyUser kandyUser = KandyCore.getInstance().getSessionManager().getUser();
        kandyUser.setUserId(user_id);
        kandyUser.setUser(user);
        kandyUser.setPassword(user_password);
        kandyUser.setPhoneNumber(user_phone_number);
        kandyUser.setVirtualPhoneNumber(user_virtual_phone_number);
        kandyUser.setAccessToken(user_access_token);
        kandyUser.setCountryCode(user_country_code);
        // The domain name is stored on the session domain, not on the user object.
        KandyCore.getInstance().getSessionManager().getDomain().setName(domain_name);
        ((KandyProvsionResponseListener) listener).onRequestSuccess(kandyUser);

    }
}
