/*
 * Turns the server's JSON reply to a subscription request into a plain object, reading every field
 * from the "subscribeResponse" object at the root of the text. Only "statusCode" is required. The
 * other values, and the "subscriptionParams" block they sit in, are optional, and each missing one
 * keeps its default. getTurnCredentials parses the same reply text a second time, on its own. It
 * does not read or write this object's fields. Instead it writes the TURN username and password
 * into the shared static ICE fields of Config, where any later reader of Config sees them.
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

	/**
	 * Log tag, used only by the message in getTurnCredentials.
	 */
	private String TAG = "SubscriptionWrapper";
	private String subscription; 
	/**
	 * Stays 0 when the reply has no "subscriptionParams" or no "expires" inside it.
	 */
	private int expires;
	/**
	 * Keeps 0 when the reply carries no "retryAfter", so a caller can treat 0 as "no wait was
	 * asked for".
	 */
	private int retryAfter = 0;
	private int statusCode;
	private String notificationType; 
	/**
	 * Both lists are created up front, so getService and getAssignedService never return null;
	 * they are empty when the reply has no matching array.
	 */
	private List<String> serviceList = new ArrayList<String>();
	private List<String> assignedServiceList = new ArrayList<String>();
	private String localization; 
	private String notificationChannel;
	
	/**
	 * Constructor to parse the server subscription response json string
	 * @param responseString to be parsed
	 * @throws JSONException
	 */
	public SubscriptionWrapper(String responseString) throws JSONException {
		
		// Throws JSONException when the text is not valid JSON or its root has no
		// "subscribeResponse" object, so no object is built.
		JSONObject responseObject = new JSONObject(responseString).getJSONObject("subscribeResponse");
		
		if (responseObject.has("subscription")) {
			setSubscription(responseObject.getString("subscription"));
		}
		
		// Unlike the other fields, this one is read without a has() check, so a reply lacking
		// "statusCode" makes the constructor throw.
		setStatusCode(responseObject.getInt("statusCode"));

		// see if a retry after was being instructed
		if (responseObject.has("retryAfter")) {
			retryAfter = responseObject.getInt("retryAfter");
		}
		

		// When this block is absent, notificationType, localization and notificationChannel stay
		// null, expires stays 0 and both lists stay empty.
		if (responseObject.has("subscriptionParams")) {

			JSONObject subScriptionDataObject = responseObject.getJSONObject("subscriptionParams");

			if (subScriptionDataObject.has("notificationType")) {
				setNotificationType(subScriptionDataObject.getString("notificationType"));
			}
			
			if (subScriptionDataObject.has("expires")) {
				setExpires(subScriptionDataObject.getInt("expires"));
			}
			
			// Entries are appended in array order, so ["a","b"] gives a list of size 2 with "a" at
			// index 0.
			if (subScriptionDataObject.has("service")) {				
				JSONArray serviceJSONArray = subScriptionDataObject.getJSONArray("service");							
				for(int i=0; i<serviceJSONArray.length(); i++){					
					serviceList.add(serviceJSONArray.getString(i));					
				}								
			}		
						
			if (subScriptionDataObject.has("assignedService")) {				
				JSONArray assignedServiceJSONArray = subScriptionDataObject.getJSONArray("assignedService");							
				for(int i=0; i<assignedServiceJSONArray.length(); i++){					
					assignedServiceList.add(assignedServiceJSONArray.getString(i));					
				}								
			}	
			
			if (subScriptionDataObject.has("localization")) {
				setLocalization(subScriptionDataObject.getString("localization"));
			}
			
			if (subScriptionDataObject.has("notificationChannel")) {
				setNotificationChannel(subScriptionDataObject.getString("notificationChannel"));
			}	
			
		}
		
	}
	
	/**
	 * Get the Ice turn Credentials
	 * @param responseString
	 * @throws JSONException
	 */
	public void getTurnCredentials(String responseString) throws JSONException {
		
		// Re-parses the raw text rather than using fields set by the constructor, so it can be
		// called with any reply string and throws JSONException under the same conditions.
		JSONObject responseObject = new JSONObject(responseString).getJSONObject("subscribeResponse");

		if (responseObject.has("subscriptionParams")) {

			JSONObject subScriptionDataObject = responseObject.getJSONObject("subscriptionParams");

			// Both values are cleared before the lookup, so a reply with "subscriptionParams" but
			// no usable credentials leaves "" rather than values from an earlier reply; a reply
			// without "subscriptionParams" leaves Config untouched.
			Config.defaultICEPassword = "";
			Config.defaultICEUsername = "";

			if (subScriptionDataObject.has("turnCredentials")) {

				JSONObject turnCredentialsJSONObject = subScriptionDataObject.getJSONObject("turnCredentials");
				
				// Both keys must be present; a reply with only "username" leaves both Config
				// values as "" and logs at INFO level.
				if (turnCredentialsJSONObject.has("username") &&
						turnCredentialsJSONObject.has("password")) {
					
					Config.defaultICEUsername = turnCredentialsJSONObject.getString("username");
					Config.defaultICEPassword = turnCredentialsJSONObject.getString("password");
				} else {
					LogManager.log(Constants.LogLevel.INFO, TAG, "SPiDR does not provide username and password for TURN server");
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
	 * Returns the internal list itself, not a copy, so changes made by a caller are seen by this
	 * object.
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
