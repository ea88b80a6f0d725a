/*
 * Reads an incoming-call notification payload into typed fields at construction. Top-level values
 * come straight from NotificationData by key. Caller and callee numbers and the caller name are
 * read inside the callNotificationParams object, session data and actions inside
 * callDispositionParams, and the whole sessionParams entry goes as a map to SessionParams.
 * IncomingCall later takes the SDP and call id from getSessionParams and the names and numbers
 * from getCallNotificationParams.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

import java.util.HashMap;

public class IncomingCallNotification {
	
	/**
	 * Payload keys; the nested ones are looked up under the parent key they are paired with in the
	 * constructor.
	 */
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private static final String CALLER_NAME_KEY = "callerName";
	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
	private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";
	private static final String SESSION_DATA_KEY = "sessionData";
	private static final String ACTIONS_KEY = "actions";
	private static final String SESSION_PARAM_KEY = "sessionParams";

	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	/**
	 * active and time are kept as the strings found in the payload, with no parsing.
	 */
	private String active;
	private String time;
	private CallNotificationParams callNotificationParams;
	private SessionParams sessionParams;
	private CallDispositionParams callDispositionParams;

	public IncomingCallNotification(NotificationData notification) {

		setStatusCode(notification.getDataInt(STATUS_CODE_KEY));
		setEventType(notification.getDataString(EVENT_TYPE_KEY));
		setEventId(notification.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notification.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notification.getDataString(ACTIVE_KEY));
		setTime(notification.getDataString(TIME_KEY));
		// Arguments go to CallNotificationParams in the order caller display number, caller name,
		// callee display number; swapping them would mix up names and numbers.
		setCallNotificationParams(new CallNotificationParams(notification.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
														CALLER_DISPLAY_NUMBER_KEY), notification.getSubDataString(
														CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY), notification
														.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
														CALLEE_DISPLAY_NUMBER_KEY)));
		// Session data comes first, then actions, both read from the callDispositionParams object.
		setCallDispositionParams(new CallDispositionParams(notification.getSubDataString(CALL_DISPOSITION_PARAM_KEY,
														SESSION_DATA_KEY), notification.getSubDataString(CALL_DISPOSITION_PARAM_KEY,
														ACTIONS_KEY)));
		// The raw-type cast needs the sessionParams entry to be a HashMap; any other value throws
		// ClassCastException here, while a null entry passes the cast and reaches SessionParams as
		// null.
		setSessionParams(new SessionParams((HashMap) notification.getData(SESSION_PARAM_KEY)));
	}



	/**
	 * Getters and setters are plain field access; the setters let parsed values be replaced after
	 * construction.
	 */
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

	public void setCallNotificationParams(CallNotificationParams callNotificationParams) {
		this.callNotificationParams = callNotificationParams;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}

	public CallDispositionParams getCallDispositionParams() {
		return callDispositionParams;
	}

	public void setCallDispositionParams(CallDispositionParams callDispositionParams) {
		this.callDispositionParams = callDispositionParams;
	}
	
}
