/*
 * Builds a call-end event model from a NotificationData map in a single constructor pass.
 * Top-level scalar fields are read by key. The nested caller and callee entry becomes a
 * CallNotificationParams only when it is present, while the session entry is always turned into a
 * SessionParams. After construction the object is a plain bean whose setters can overwrite any of
 * those values, and getReasonText reads through to the session params.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;

public class CallEndNotification {

	private static final String TAG = "CallEndNotification";

	private final static String STATUS_CODE_KEY = "statusCode";
	private final static String EVENT_TYPE_KEY = "eventType";
	private final static String EVENT_ID_KEY = "eventId";
	private final static String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private final static String ACTIVE_KEY = "active";
	private final static String TIME_KEY = "time";
	private final static String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	/**
	 * These three keys are looked up inside the callNotificationParams entry, not at the top level
	 * of the notification data.
	 */
	private final static String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private final static String CALLER_NAME_KEY = "callerName";
	private final static String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
	private final static String SESSION_PARAM_KEY = "sessionParams";

	/**
	 * Held as an int here, while SessionParams keeps its own statusCode as a String that defaults
	 * to "0".
	 */
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;

	private CallNotificationParams callNotificationParams;
	private SessionParams sessionParams;

	public CallEndNotification(NotificationData data) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");

		setStatusCode(data.getDataInt(STATUS_CODE_KEY));

		setEventType(data.getDataString(EVENT_TYPE_KEY));
		setEventId(data.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(data
				.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(data.getDataString(ACTIVE_KEY));
		setTime(data.getDataString(TIME_KEY));

		// When this entry is absent, callNotificationParams stays null and only a warning is
		// logged, so callers of getCallNotificationParams must handle null.
		if (data.existsData(CALL_NOTIFICATIONS_PARAM_KEY)) {
			setCallNotificationParams(new CallNotificationParams(
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLER_DISPLAY_NUMBER_KEY), data.getSubDataString(
							CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
					data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLEE_DISPLAY_NUMBER_KEY)));

		} else {
			LogManager.log(Constants.LogLevel.WARNING, TAG,
					"call notifications data not found");
		}

		// Unlike the call params, session params are always built; a notification without a
		// sessionParams entry gets them from an empty map.
		HashMap<String, Object> sessionData = (HashMap<String, Object>) data.getData(SESSION_PARAM_KEY);
		setSessionParams(new SessionParams(sessionData != null ? sessionData : new HashMap<String, Object>()));

		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getNotificationChannelId() {
		return notificationChannelId;
	}

	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public CallNotificationParams getCallNotificationParams() {
		return callNotificationParams;
	}

	public void setCallNotificationParams(
			CallNotificationParams callNotificationParams) {
		this.callNotificationParams = callNotificationParams;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	/**
	 * Delegates to the session params, which the constructor always sets. This gives an empty
	 * string rather than null when no reasonText was sent, and it throws only if
	 * setSessionParams(null) was called afterwards.
	 */
	public String getReasonText() {
		return sessionParams.getReasonText();
	}

	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

}
