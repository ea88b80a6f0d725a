/*
 * Parses the JSON body of a subscription response into a read-only style holder for its fields.
 * The required parts are the "subscribeResponse" object and its integer "statusCode", and a
 * missing one makes the constructor throw JSONException. Every other field is optional: missing
 * ints stay 0, missing strings stay null, and missing arrays leave empty lists. Parsing also
 * updates the shared Config TURN credentials, so building a wrapper changes global state.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionWrapper {

	private String subscription;
	private int retryAfter;
	private int statusCode;
	private String notificationType;
	private int expires;
	private List<String> serviceList;
	private List<String> assignedServiceList;
	private String localization;
	private String notificationChannel;
	private String TAG = "SubscriptionWrapper";

	/**
	 * Call with the raw response text. Any malformed JSON or a value of the wrong type also
	 * surfaces as JSONException.
	 */
	public SubscriptionWrapper(String jsonObj) throws JSONException {
		// retryAfter stays 0 unless the response gives one, so 0 means "no delay given".
		this.retryAfter = 0;
		serviceList = new ArrayList<String>();
		assignedServiceList = new ArrayList<String>();

		// parsing
		JSONObject jsonObject = new JSONObject(jsonObj);

		JSONObject subscribeResponse;
		subscribeResponse = jsonObject.getJSONObject("subscribeResponse");

		if (subscribeResponse.has("subscription")) {
			setSubscription(subscribeResponse.getString("subscription"));
		}

		setStatusCode(subscribeResponse.getInt("statusCode"));

		if (subscribeResponse.has("retryAfter")) {
			this.retryAfter = subscribeResponse.getInt("retryAfter");
		}
		// Without "subscriptionParams", the Config ICE credentials below are left as they were,
		// not cleared.
		if (subscribeResponse.has("subscriptionParams")) {

			JSONObject subscriptionParams = subscribeResponse
					.getJSONObject("subscriptionParams");

			if (subscriptionParams.has("notificationType")) {
				setNotificationType(subscriptionParams
						.getString("notificationType"));
			}

			if (subscriptionParams.has("expires")) {
				setExpires(subscriptionParams.getInt("expires"));
			}

			// A "service" value that is not an array throws. A present array adds its elements in
			// order, so duplicates are kept.
			if (subscriptionParams.has("service")) {
				JSONArray services = subscriptionParams.getJSONArray("service");
				for (int i = 0; i < services.length(); i++) {

					serviceList.add(services.getString(i));

				}

			}

			if (subscriptionParams.has("assignedService")) {
				JSONArray services = subscriptionParams
						.getJSONArray("assignedService");
				for (int i = 0; i < services.length(); i++) {

					assignedServiceList.add(services.getString(i));

				}

			}

			if (subscriptionParams.has("localization")) {
				setLocalization(subscriptionParams.getString("localization"));
			}
			if (subscriptionParams.has("notificationChannel")) {
				setNotificationChannel(subscriptionParams
						.getString("notificationChannel"));
			}

			// The TURN credentials are reset here and only set again
			// when SPiDR provides both username and password.
			Config.defaultICEPassword = "";
			Config.defaultICEUsername = "";
			// If only one of username and password is given, both stay empty and the case is only
			// logged.
			if (subscriptionParams.has("turnCredentials")) {

				JSONObject icecredentials = subscriptionParams.getJSONObject("turnCredentials");

				if (icecredentials.has("username")
						&& icecredentials.has("password")) {

					Config.defaultICEUsername = icecredentials
							.getString("username");
					Config.defaultICEPassword = icecredentials
							.getString("password");

				} else {
					LogManager.log(Constants.LogLevel.INFO, TAG,
							"SPiDR does not provide username and password for TURN server");
				}

			}

		}
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this wrapper's contents.
	 */
	public List<String> getService() {
		return serviceList;
	}

	public List<String> getAssignedService() {
		return assignedServiceList;
	}

	public String getLocalization() {
		return localization;
	}

	public void setLocalization(String localization) {
		this.localization = localization;
	}

	public String getNotificationChannel() {
		return notificationChannel;
	}

	public void setNotificationChannel(String notificationChannel) {
		this.notificationChannel = notificationChannel;
	}

	public int getRetryAfter() {
		return retryAfter;
	}


}
