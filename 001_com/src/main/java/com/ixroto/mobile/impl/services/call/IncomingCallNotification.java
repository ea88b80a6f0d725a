/*
 * Parses an incoming-call push payload, given as NotificationData, into typed fields. The
 * constructor reads top-level values by key. It builds CallNotificationParams and
 * CallDispositionParams from values nested under their group keys, and wraps the sessionParams map
 * in SessionParams. The getters and setters then just hold those values.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

import java.util.HashMap;

public class IncomingCallNotification {
    /**
     * Key names as they appear in the payload. The caller, callee, session data and actions keys
     * are looked up inside the callNotificationParams or callDispositionParams groups, not at the
     * top level.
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

    /**
     * Top-level values filled in by the constructor. Active and time stay as the raw strings from
     * the payload and are not parsed.
     */
    private int statusCode;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    private String active;
    private String time;

    /**
     * The constructor sets each of these to a new object, so they are non-null once it returns,
     * even when the payload lacks the group.
     */
    private CallNotificationParams callNotificationParams;
    private SessionParams sessionParams;
    private CallDispositionParams callDispositionParams;

    /**
     * Each value is read in turn. For example, the caller name comes from
     * getSubDataString("callNotificationParams", "callerName"). The argument must not be null.
     */
    public IncomingCallNotification(NotificationData notificationDataMap) {
        setStatusCode(notificationDataMap.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationDataMap.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationDataMap.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(
                notificationDataMap.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationDataMap.getDataString(ACTIVE_KEY));
        setTime(notificationDataMap.getDataString(TIME_KEY));

        // Get Call Notification Params.
        setCallNotificationParams(new CallNotificationParams(
                notificationDataMap.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
                        CALLER_DISPLAY_NUMBER_KEY),
                notificationDataMap.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
                        CALLER_NAME_KEY),
                notificationDataMap.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY,
                        CALLEE_DISPLAY_NUMBER_KEY)
        ));

        // Get Call Dispositon Params.
        setCallDispositionParams(new CallDispositionParams(
                notificationDataMap.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
                notificationDataMap.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY)
        ));

        // The whole sessionParams value is taken with getData and cast. It must be a HashMap or
        // null; any other type throws ClassCastException and the notification is not built.
        setSessionParams(new SessionParams(
                (HashMap<String, Object>)notificationDataMap.getData(SESSION_PARAM_KEY)
        ));
    }

    /**
     * Plain accessors follow. The setters store values without checks, so a caller can replace
     * what the constructor parsed.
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

    /**
     * Returned as the payload string; callers must parse it themselves if they need a flag.
     */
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
