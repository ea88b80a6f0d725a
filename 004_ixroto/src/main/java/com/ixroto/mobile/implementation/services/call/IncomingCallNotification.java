package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.core.notificationmanager.NotificationData;

/**
 * JavaBean class for IncomingCallNotification.
 *
 */

public class IncomingCallNotification 
{
	/**
	 * Only statusCode is read as an int. Every other top-level value, including "active" and
	 * "time", is kept as a string.
	 */
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String EVENT_TYPE_KEY = "eventType";
	private static final String EVENT_ID_KEY = "eventId";
	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private static final String ACTIVE_KEY = "active";
	private static final String TIME_KEY = "time";

	/**
	 * CALL_NOTIFICATIONS_PARAM_KEY represents parent json key for call notification parameters.
	 */
	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	/**
	 * CALLER_DISPLAY_NUMBER_KEY represents child json key for caller display number.
	 */
	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	/**
	 * CALLER_NAME_KEY represents child json key for caller name.
	 */
	private static final String CALLER_NAME_KEY = "callerName";
	/**
	 * CALLEE_DISPLAY_NUMBER_KEY represents child json key for callee display number.
	 */
	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";

	/**
	 * CALL_DISPOSITION_PARAM_KEY represents parent json key for call disposition parameters.
	 */
	private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";
	/**
	 * SESSION_DATA_KEY represents child json key for session data.
	 */
	private static final String SESSION_DATA_KEY = "sessionData";
	/**
	 * ACTIONS_KEY represents child json key for session actions.
	 */
	private static final String ACTIONS_KEY = "actions";

	/**
	 * SESSION_PARAM_KEY represents parent json key for session parameters
	 */
	private static final String SESSION_PARAM_KEY = "sessionParams";
	/**
	 * SDP_KEY represents child json for received sdp
	 */
	private static final String SDP_KEY = "sdp";
	/**
	 * REASON_TEXT_CODE_KEY represents child json for reason text
	 */
	private static final String REASON_TEXT_CODE_KEY = "reasonText";
    /*
     * statusCode recieved from notification server.
     */
    private int statusCode;

    /*
     * eventType recieved from notification server.
     */
    private String eventType;

    /*
     * eventId recieved from notification server.
     */
    private String eventId;

    /*
     * notificationChannelId recieved from notification server.
     */
    private String notificationChannelId;

    /*
     * active recieved from notification server.
     */
    private String active;

    /*
     * time recieved from notification server.
     */
    private String time;

    /*
     * callNotificationParams recieved from notification server.
     */
    private CallNotificationParams callNotificationParams;

    /*
     * SessionParams recieved from notification server.
     */
    private SessionParams sessionParams;

    /*
     * CallDispositionParams recieved from notification server.
     */
    private CallDispositionParams callDispositionParams;

    /**
     * This is constructor for IncomingCallNotification.
     * @param notificationData NotificationData
     */
	public IncomingCallNotification(NotificationData notificationData) 
	{
		// Top-level fields are read first, then the three nested groups. Each params object is
		// always constructed, even when its parent key is absent, so the getters return null only
		// after a setter stores null.
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// All three values are read from under "callNotificationParams". They are passed in the
		// order caller number, caller name, callee number.
		setCallNotificationParams(new CallNotificationParams(
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
				notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)));
		// Disposition values are passed with sessionData first and actions second. This is the
		// reverse of the SessionParams order below, so the arguments must not be copied between
		// the two calls.
		setCallDispositionParams(new CallDispositionParams(
				notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
				notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY)));
		// The "actions" and "sessionData" keys also appear under "callDispositionParams". The
		// parent key alone decides which group a value comes from. Arguments follow the
		// SessionParams constructor order: actions, sessionData, sdp, reasonText.
		setSessionParams(new SessionParams(
				notificationData.getSubDataString(SESSION_PARAM_KEY, ACTIONS_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, SDP_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY)));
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
	public void setSessionParams(SessionParams sessionParams) 
	{
		this.sessionParams = sessionParams;
	}

	public CallDispositionParams getCallDispositionParams() {
		return callDispositionParams;
	}
	public void setCallDispositionParams(CallDispositionParams callDispositionParams) {
		this.callDispositionParams = callDispositionParams;
	}
}
