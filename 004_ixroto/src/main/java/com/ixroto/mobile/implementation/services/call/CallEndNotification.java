package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

/**
 * The Class CallEndNotification.
 */
public class CallEndNotification {
	/**
	 * Fields are copied from the notification once, in the constructor. Public setters still allow
	 * later changes.
	 */
	private static final String TAG = "CallEndNotification";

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

	private static final String SESSION_DATA_KEY = "sessionData";

	private static final String SESSION_PARAM_KEY = "sessionParams";

	private static final String REASON_TEXT_CODE_KEY = "reasonText";

	private int statusCode;

	private String eventType;

	private String eventId;

	private String notificationChannelId;

	/**
	 * active and time are kept as raw strings, and nothing here parses them.
	 */
	private String active;

	private String time;

	private CallNotificationParams callNotificationParams;

	private SessionParams sessionParams;

	/**
	 * Instantiates a new call end notification.
	 * 
	 * @param message
	 *            the message
	 */
	public CallEndNotification(NotificationData message)
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		setStatusCode(message.getDataInt(STATUS_CODE_KEY));
		setEventType(message.getDataString(EVENT_TYPE_KEY));
		setEventId(message.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(message.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(message.getDataString(ACTIVE_KEY));
		setTime(message.getDataString(TIME_KEY));

		// callNotificationParams is built only when that key exists. Otherwise it stays null and a
		// warning is logged, so getCallNotificationParams can return null.
		if (message.existsData(CALL_NOTIFICATIONS_PARAM_KEY))
		{
			// The arguments go in the order caller display number, caller name, callee display
			// number, all read from the nested callNotificationParams object.
			setCallNotificationParams(new CallNotificationParams(message.getSubDataString(
					CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
					message.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
					message.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
							CALLEE_DISPLAY_NUMBER_KEY)));
		}
		else
		{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
		}
		// Session data comes from inside sessionParams, but reason text is read from the top level
		// of the message. The first and third arguments are always empty strings.
		setSessionParams(new SessionParams("", message.getSubDataString(SESSION_PARAM_KEY,
				SESSION_DATA_KEY), "", message.getDataString(REASON_TEXT_CODE_KEY)));

		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");

	}

	/**
	 * Gets the status code.
	 * 
	 * @return the statusCode
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Sets the status code.
	 * 
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * Gets the event type.
	 * 
	 * @return the eventType
	 */
	public String getEventType()
	{
		return eventType;
	}

	/**
	 * Sets the event type.
	 * 
	 * @param eventType
	 *            the eventType to set
	 */
	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	/**
	 * Gets the event id.
	 * 
	 * @return the eventId
	 */
	public String getEventId()
	{
		return eventId;
	}

	/**
	 * Sets the event id.
	 * 
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}

	/**
	 * Gets the notification channel id.
	 * 
	 * @return the notificationChannelId
	 */
	public String getNotificationChannelId()
	{
		return notificationChannelId;
	}

	/**
	 * Sets the notification channel id.
	 * 
	 * @param notificationChannelId
	 *            the notificationChannelId to set
	 */
	public void setNotificationChannelId(String notificationChannelId)
	{
		this.notificationChannelId = notificationChannelId;
	}

	/**
	 * Gets the active.
	 * 
	 * @return the active
	 */
	public String getActive()
	{
		return active;
	}

	/**
	 * Sets the active.
	 * 
	 * @param active
	 *            the active to set
	 */
	public void setActive(String active)
	{
		this.active = active;
	}

	/**
	 * Gets the time.
	 * 
	 * @return the time
	 */
	public String getTime()
	{
		return time;
	}

	/**
	 * Sets the time.
	 * 
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time)
	{
		this.time = time;
	}

	/**
	 * Gets the call notification params.
	 * 
	 * @return the callNotificationParams
	 */
	public CallNotificationParams getCallNotificationParams()
	{
		return callNotificationParams;
	}

	/**
	 * Sets the call notification params.
	 * 
	 * @param callNotificationParams
	 *            the callNotificationParams to set
	 */
	public void setCallNotificationParams(CallNotificationParams callNotificationParams)
	{
		this.callNotificationParams = callNotificationParams;
	}

	/**
	 * Gets the session params.
	 * 
	 * @return the sessionParams
	 */
	public SessionParams getSessionParams()
	{
		return sessionParams;
	}

	public String getReasonText()
	{
		// The constructor always sets sessionParams, so this only throws NullPointerException if
		// setSessionParams(null) was called later.
		return sessionParams.getReasonText();
	}

	/**
	 * Sets the session params.
	 * 
	 * @param sessionParams
	 *            the sessionParams to set
	 */
	public void setSessionParams(SessionParams sessionParams)
	{
		this.sessionParams = sessionParams;
	}

}
