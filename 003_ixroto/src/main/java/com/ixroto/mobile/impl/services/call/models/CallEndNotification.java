package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

/**
 * Class that models the call end notification
 */
public class CallEndNotification
{
	/**
	 * Log tag
	 */
	private static final String TAG = "CallEndNotification";

	/**
	 * Keys used in the notification
	 */
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";
	/**
	 * Optional parent key: its three caller and callee values are read only when the notification
	 * contains it.
	 */
	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private static final String CALLER_NAME_KEY = "callerName";
	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
	private static final String SESSION_DATA_KEY = "sessionData";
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
	 * Notification parameters
	 */
	private CallNotificationParams callNotificationParams;
	
	/**
	 * Session parameters
	 */
	private SessionParams sessionParams;
	
	/**
	 * Constructor
	 * 
	 * @param notificationData notification data
	 */
	public CallEndNotification(NotificationData notificationData)
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		
		// Read as an int at the top level. The status code under sessionParams is read separately
		// as a string, and the two are not compared.
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		// Raw string from the notification, not parsed to a boolean.
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		
		// Without this block callNotificationParams stays null, so getCallNotificationParams can
		// return null and callers must check it. The object is still built; only a warning is
		// logged.
		if(notificationData.existsData(CALL_NOTIFICATIONS_PARAM_KEY))
		{
			setCallNotificationParams(new CallNotificationParams(
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)));
		}
		else 
		{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
		}
		
		// Built whether or not the call notification data was present. Actions and SDP are always
		// empty here, and SessionParams turns a null reason text or status code into an empty
		// string.
		setSessionParams(new SessionParams("", notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), "", 
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY),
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
	 * Gets the notification parameters
	 * 
	 * @return Notification parameters
	 */
	public CallNotificationParams getCallNotificationParams() 
	{
		return callNotificationParams;
	}
	
	/**
	 * Sets the notification parameters
	 * 
	 * @param callNotificationParams notification parameters to set
	 */
	public void setCallNotificationParams(CallNotificationParams callNotificationParams) 
	{
		this.callNotificationParams = callNotificationParams;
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
	 * Gets the reason text
	 * 
	 * @return reason text
	 */
	public String getReasonText()
	{
		// The constructor always sets sessionParams, so this returns an empty string rather than
		// null when no reason was sent. After setSessionParams(null) it throws
		// NullPointerException.
		return sessionParams.getReasonText();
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
