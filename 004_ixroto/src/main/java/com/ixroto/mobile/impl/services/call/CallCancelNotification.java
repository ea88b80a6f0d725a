/*
 * Parses a call cancel notification into a plain object. It copies the top-level status, event,
 * channel, active and time fields, and builds a SessionParams from the nested "sessionParams"
 * object. After construction the setters only overwrite single fields, and nothing else is derived
 * from them.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class CallCancelNotification {
	
	private static final String TAG = "CallCancelNotification";
	/**
	 * These key names must match the ones in the incoming notification data; changing any of them
	 * changes which field gets read.
	 */
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	private static final String SESSION_DATA_KEY = "sessionData";
	private static final String SESSION_PARAM_KEY = "sessionParams";
	private static final String REASON_TEXT_CODE_KEY = "reasonText";
	
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	private SessionParams sessionParams;
	
	/**
	 * Each field is read once, here, from notificationData; later changes to notificationData do
	 * not affect this object.
	 */
	public CallCancelNotification(NotificationData notificationData) {
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// Both sessionData and reasonText come from the nested "sessionParams" object, and the
		// first and third SessionParams arguments are always empty strings.
		setSessionParams(new SessionParams("",
												notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), 
												"",
												notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY)));
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the notificationChannelId
	 */
	public String getNotificationChannelId() {
		return notificationChannelId;
	}

	/**
	 * @param notificationChannelId the notificationChannelId to set
	 */
	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}

	/**
	 * @return the active
	 */
	public String getActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(String active) {
		this.active = active;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams() {
		return sessionParams;
	}

	/**
	 * @param sessionParams the sessionParams to set
	 */
	public void setSessionParams(SessionParams sessionParams) {
		this.sessionParams = sessionParams;
	}
}
