/*
 * Builds a call-end event model from a NotificationData payload. The constructor first reads the
 * top-level status code, event type, event id, channel id, active flag and time, then the nested
 * caller/callee parameters, then the session parameters. The caller/callee block is optional, and
 * its field stays null when that block is absent. Session parameters are always built, from an
 * empty map if needed, so getReasonText on a freshly built object can delegate to them without a
 * null check.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

public class CallEndNotification {

    //call notification attributes keys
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
    private static final String SESSION_PARAM_KEY = "sessionParams";
    private static final String TAG = "CallEndNotification";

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

    /**
     * Delegates to the session parameters, which the constructor always creates; a payload with no
     * reasonText gives an empty string here. If setSessionParams(null) was called earlier, this
     * call throws a NullPointerException.
     */
    public String getReasonText()
    {
        return sessionParams.getReasonText();
    }

    public void setSessionParams(SessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }


    private int statusCode;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    private String active;
    private String time;
    /**
     * Stays null when the payload has no callNotificationParams entry.
     */
    private CallNotificationParams callNotificationParams;
    private SessionParams sessionParams;

    public CallEndNotification(NotificationData notificationData)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
        // Read as an int through getDataInt, while every other top-level value, including active
        // and time, is read as a string.
        this.setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        this.setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        this.setEventId(notificationData.getDataString(EVENT_ID_KEY));
        this.setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        this.setActive(notificationData.getDataString(ACTIVE_KEY));
        this.setTime(notificationData.getDataString(TIME_KEY));

        //call notification params
        if(notificationData.existsData(CALL_NOTIFICATIONS_PARAM_KEY))
        {
            // Each of the three values is looked up inside the callNotificationParams sub-object
            // under its own key. They are passed by position in the order caller number, caller
            // name, callee number.
            CallNotificationParams callNotificationParams =new CallNotificationParams(
                                        notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
                                        notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
                                        notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY));

            this.setCallNotificationParams(callNotificationParams);
        }
        else
        {
            // Missing nested data is only logged and is not treated as an error; construction
            // carries on to the session parameters.
            LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
        }

        // call session params
        HashMap<String, Object> sessionData = (HashMap<String, Object>)  notificationData.getData(SESSION_PARAM_KEY);
        // A missing sessionParams entry is replaced by an empty map, which SessionParams turns
        // into defaults: empty actions, sdp and reasonText, status code "0" and retryAfter 0.
        SessionParams sessionParams =new SessionParams(sessionData != null ? sessionData : new HashMap<String, Object>());
        this.setSessionParams(sessionParams);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");

    }

}
