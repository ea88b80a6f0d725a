package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.NotificationData;

/**
 * Class that models the call ring notification
 */
public class CallRingNotification
{
	/**
	 * Log tag
	 */
	private static final String TAG = "CallRingNotification";
	
	/**
	 * Keys used in the notification
	 */
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	private static final String SESSION_DATA_KEY = "sessionData";
	/**
	 * Parent key for the nested session values; sessionData, reasonText and a second statusCode
	 * are all looked up beneath it.
	 */
	private static final String SESSION_PARAM_KEY = "sessionParams";
	private static final String REASON_TEXT_CODE_KEY = "reasonText";
	
	/**
	 * Status code
	 */
	private int statusCode;
	
	/**
	 * Type of the event
	 */
	private String eventType;
	
	/**
	 * Id of the event
	 */
	private String eventId;
	
	/**
	 * Id of the notification channel
	 */
	private String notificationChannelId;
	
	/**
	 * Whether the call is active
	 */
	private String active;
	
	/**
	 * Time
	 */
	private String time;
	
	/**
	 * Session parameters
	 */
	private SessionParams sessionParams;
	
	/**
	 * Constructor
	 * 
	 * @param notificationData notification data
	 */
	public CallRingNotification(NotificationData notificationData)
	{
		// The matching "initialized" trace appears only if every lookup below returns without
		// throwing.
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		
		// This int comes from the top level. SessionParams gets its own string status code from
		// under sessionParams, and nothing checks that the two agree.
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		// Stored as the notification's string, with no conversion to boolean.
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// Unlike CallEndNotification, no caller or callee details are read for a ring. Actions and
		// SDP are fixed to empty strings. SessionParams replaces a null reason text or status code
		// with an empty string but keeps session data as returned.
		setSessionParams(new SessionParams("", notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), "", 
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY), 0,
				notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)));
		
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}
	
	/**
	 * Gets the status code
	 * 
	 * @return status code
	 */
	public int getStatusCode() 
	{
		return statusCode;
	}
	
	/**
	 * Sets the status code
	 * 
	 * @param statusCode status code to set
	 */
	public void setStatusCode(int statusCode) 
	{
		this.statusCode = statusCode;
	}
	
	/**
	 * Gets the event Type
	 * 
	 * @return Event type
	 */
	public String getEventType() 
	{
		return eventType;
	}
	
	/**
	 * Sets the event Type
	 * 
	 * @param eventType event type to set
	 */
	public void setEventType(String eventType) 
	{
		this.eventType = eventType;
	}
	
	/**
	 * Gets the event id
	 * 
	 * @return event id
	 */
	public String getEventId() 
	{
		return eventId;
	}
	
	/**
	 * Sets the event Id
	 * 
	 * @param eventId event id to set
	 */
	public void setEventId(String eventId) 
	{
		this.eventId = eventId;
	}
	
	/**
	 * Gets the notification channel id
	 * 
	 * @return notification channel id
	 */
	public String getNotificationChannelId() 
	{
		return notificationChannelId;
	}
	
	/**
	 * Sets the notification channel id
	 * 
	 * @param notificationChannelId notification channel id to set
	 */
	public void setNotificationChannelId(String notificationChannelId) 
	{
		this.notificationChannelId = notificationChannelId;
	}
	
	/**
	 * Gets whether the call is active
	 * 
	 * @return true/false whether the call is active or not
	 */
	public String getActive() 
	{
		return active;
	}
	
	/**
	 * Sets whether the call is active
	 * 
	 * @param active active state to set
	 */
	public void setActive(String active) 
	{
		this.active = active;
	}
	
	/**
	 * Gets the time of the event
	 * 
	 * @return Time of the event
	 */
	public String getTime() 
	{
		return time;
	}
	
	/**
	 * Sets the time of the event
	 * 
	 * @param time time of the event to set
	 */
	public void setTime(String time) 
	{
		this.time = time;
	}
	
	/**
	 * Gets the session parameters
	 * 
	 * @return Session parameters
	 */
	public SessionParams getSessionParams() 
	{
		return sessionParams;
	}
	
	/**
	 * Sets the session parameters
	 * 
	 * @param sessionParams Session parameters to set
	 */
	public void setSessionParams(SessionParams sessionParams) 
	{
		this.sessionParams = sessionParams;
	}
}
