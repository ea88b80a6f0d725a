/*
 * Turns a ringing notification into typed fields. The constructor reads each top-level value from
 * NotificationData under its key constant and wraps two entries of the nested sessionParams object
 * in a SessionParams. CallMessageReceiver reads only the session data from it, to find the call it
 * marks RINGING.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class CallRingNotification {

	/**
	 * The key constants must match the notification's field names exactly; a mismatch leaves the
	 * matching field with whatever the NotificationData getters return for an absent key.
	 */
	private static final String TAG = "CallRingNotification";
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	private static final String SESSION_DATA_KEY = "sessionData";
	private static final String SESSION_PARAM_KEY = "sessionParams";
	private static final String REASON_TEXT_CODE_KEY = "reasonText";
	
	/**
	 * Only statusCode is read as an int through getDataInt; active and time are kept as raw
	 * strings without parsing.
	 */
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	private SessionParams sessionParams;
	
	/**
	 * Every field is filled during construction, so the setters serve only to change values
	 * afterwards.
	 */
	public CallRingNotification(NotificationData callRingNotification)
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		setStatusCode(callRingNotification.getDataInt(STATUS_CODE_KEY));
		setEventType(callRingNotification.getDataString(EVENT_TYPE_KEY));
		setEventId(callRingNotification.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(callRingNotification.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(callRingNotification.getDataString(ACTIVE_KEY));
		setTime(callRingNotification.getDataString(TIME_KEY));
		// Two values come from the nested sessionParams object, sessionData and reasonText,
		// through getSubDataString. The first and third SessionParams arguments are always empty
		// strings, not values from the notification.
		setSessionParams(new SessionParams("", callRingNotification.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), "", callRingNotification.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY)));
		
		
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

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}	
}
