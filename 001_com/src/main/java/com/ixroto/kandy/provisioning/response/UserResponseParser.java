/*
 * Reads a created or logged-in user from the response and writes the values into the user and
 * domain held by the session manager. It then reports that same user object to the provision
 * listener. Only a null response or a missing user_data object counts as failure; every other key
 * is optional.
 */
package com.ixroto.kandy.provisioning.response;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Response parser for user created
 * 
 */
public class UserResponseParser extends ResponseHandler {

	private static final String TAG = UserResponseParser.class.getSimpleName();

	@SuppressWarnings("deprecation")
	public UserResponseParser(KandyProvsionResponseListener listener) {
		super(listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void parseResponse(JSONObject result) {
		if (result == null) {
			handleFailure(501, " empty response");
			return;
		}
		String userId = null;
		String userPhoneNumber = null;
		String virtualPhoneNumber = null;
		String userName = null;
		String accessToken = null;
		String domainName = null;
		String country_code = null;
		String userPassword = null;

		JSONObject userData = null;
		try {
			userData = result.getJSONObject("user_data");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		// Reached when user_data is absent; failing here, as for a null response, leaves the
		// session user and domain unchanged.
		if (userData == null) {
			handleFailure(501, " empty response");
			return;
		}

		// Each key is read in its own try block, so a missing key only logs and leaves that value
		// null. user_id, full_user_id, user_access_token, domain_name and user_password come from
		// the top level; the phone numbers and country code come from user_data.
		try {
			userId = result.getString("user_id");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			virtualPhoneNumber = userData.getString("user_virtual_phone_number");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			country_code = userData.getString("user_country_code");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			userName = result.getString("full_user_id");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			userPhoneNumber = userData.getString("user_phone_number");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			accessToken = result.getString("user_access_token");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		try {
			domainName = result.getString("domain_name");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}


		try {
			userPassword = result.getString("user_password");
		} catch (JSONException e) {
			KandyLog.d(TAG, "parseResponse: "+e.getLocalizedMessage());
		}

		// The session's existing user is updated in place and then passed to the listener, and
		// fields whose keys were missing are overwritten with null. full_user_id goes to setUserId
		// and user_id goes to setUser.
		KandyUser user = KandyCore.getInstance().getSessionManager().getUser();
		user.setUserId(userName);
		user.setUser(userId);
		user.setPassword(userPassword);
		user.setPhoneNumber(userPhoneNumber);
		user.setVirtualPhoneNumber(virtualPhoneNumber);
		user.setAccessToken(accessToken);
		user.setCountryCode(country_code);

		KandyCore.getInstance().getSessionManager().getDomain().setName(domainName);
		((KandyProvsionResponseListener) listener).onRequestSuccess(user);
	}

}
