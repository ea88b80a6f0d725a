/*
 * Copies a NotificationData payload into typed fields once, in the constructor. Top-level keys
 * supply the status code, event type and id, channel id, active flag and time. Two entries inside
 * the sessionParams sub-object supply the session data and the reason text. After construction the
 * getters and setters only store and return these values.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

public class CallRingNotification
{
    private static final String TAG = "CallRingNotification";

    /**
     * These are the payload keys read by the constructor. SESSION_PARAM_KEY names the sub-object,
     * and the two keys below it are looked up inside that sub-object.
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

    /**
     * Kept as the raw string from the payload; it is not parsed into a boolean.
     */
    private String active;

    private String time;

    private SessionParams sessionParams;

    public CallRingNotification(NotificationData notificationData)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");

        // The status code is the only field read as an int; every other top-level value is read as
        // a string.
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));

        setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));

        // SessionParams takes four strings. The first and third are always empty here, while the
        // second and fourth come from sessionParams.sessionData and sessionParams.reasonText.
        setSessionParams(new SessionParams("",
                notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY),
                "",
                notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY)));
        
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public String getNotificationChannelId()
    {
        return notificationChannelId;
    }

    public void setNotificationChannelId(String notificationChannelId)
    {
        this.notificationChannelId = notificationChannelId;
    }

    public String getActive()
    {
        return active;
    }

    public void setActive(String active)
    {
        this.active = active;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public SessionParams getSessionParams()
    {
        return sessionParams;
    }

    public void setSessionParams(SessionParams sessionParams)
    {
        this.sessionParams = sessionParams;
    }
}
