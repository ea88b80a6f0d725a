/*
 * Parses a JSON subscription response string into plain fields in a single constructor pass. It
 * reads status values from the top-level "subscribeResponse" object, then notification settings
 * and two service lists from its nested "subscriptionParams" object. Any missing key or mistyped
 * value makes org.json throw JSONException out of the constructor, so callers never get a partly
 * filled object. The list getters hand out the internal lists themselves, so changes made through
 * them change this object.
 */
package com.ixroto.mobile.implementation.services.registration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionWrapper {
	private String subscription;
	private int statusCode;
	private String notificationType;
	private int expires;
	/**
	 * Both lists start empty at declaration so the constructor loops can append to them; an empty
	 * JSON array leaves them empty, never null.
	 */
	private List<String> serviceList = new ArrayList<String>();
	private List<String> assignedServiceList = new ArrayList<String>();
	private String localization;
	private String notificationChannel;

	public SubscriptionWrapper(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// Throws JSONException if "subscribeResponse" is absent or is not an object; every later
		// read depends on it.
		JSONObject subscriptionResponse = json.getJSONObject("subscribeResponse");

		// Set subscription response properties
		setSubscription(subscriptionResponse.getString("subscription"));
		setStatusCode(subscriptionResponse.getInt("statusCode"));

		// Set subscription parameter
		JSONObject subscriptionParams = subscriptionResponse.getJSONObject("subscriptionParams");
		setNotificationType(subscriptionParams.getString("notificationType"));
		setExpires(subscriptionParams.getInt("expires"));
		JSONArray array = subscriptionParams.getJSONArray("service");
		for (int i = 0; i < array.length(); i++) {
			serviceList.add(array.getString(i));
		}
		// The same variable is reused for the second array; "assignedService" must be present even
		// when empty, or parsing fails here.
		array = subscriptionParams.getJSONArray("assignedService");
		for (int i = 0; i < array.length(); i++) {
			assignedServiceList.add(array.getString(i));
		}
		setLocalization(subscriptionParams.getString("localization"));
		setNotificationChannel(subscriptionParams.getString("notificationChannel"));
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
	 * Returns the live list, not a copy.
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
}
