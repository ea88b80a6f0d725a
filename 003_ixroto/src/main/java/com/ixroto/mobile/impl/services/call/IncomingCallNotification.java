/*
 * Builds a flat value object from a push notification. The constructor reads top-level fields and
 * three nested groups from NotificationData by key; the rest of the class is plain getters and
 * setters. The keys statusCode, eventType, eventId, notificationChannelId, active and time fill
 * the scalar fields. The groups callNotificationParams, callDispositionParams and sessionParams
 * each become a model object built from string sub-values. Once constructed, the object keeps only
 * the values it read and holds no reference to the NotificationData.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

/**
 * IncomingCallNotification Entity
 *
 */
public class IncomingCallNotification {
    /**
     * These keys name fields in the notification payload. The same constant is looked up at more
     * than one level: statusCode at top level and inside sessionParams, actions and sessionData
     * inside two different groups.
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
    private static final String SDP_KEY = "sdp";
    private static final String REASON_TEXT_CODE_KEY = "reasonText";
    /**
     * The only numeric field. Every other top-level value, including active and time, is kept as
     * the raw string read from the notification.
     */
    private int statusCode;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    private String active;
    private String time;

    private CallNotificationParams callNotificationParams;

    private SessionParams sessionParams;

    private CallDispositionParams callDispositionParams;

    /**
     * Each value is read once, in a fixed order. The constructor does no checks of its own, so how
     * a missing key behaves depends on NotificationData's getters, and each params object is built
     * from whatever those getters return.
     */
    public IncomingCallNotification(NotificationData notificationData) {
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));
        setCallNotificationParams(new CallNotificationParams(
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
                notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY))
        );

        // Disposition params take sessionData then actions, while session params below take
        // actions then sessionData, so the argument order differs between the two model
        // constructors.
        setCallDispositionParams(new CallDispositionParams(
                notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
                notificationData.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY))
        );

        // The sessionParams status code is read as a string through getSubDataString, unlike the
        // top-level statusCode, which is read as an int.
        setSessionParams(
                new SessionParams(
                        notificationData.getSubDataString(SESSION_PARAM_KEY, ACTIONS_KEY),
                        notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY),
                        notificationData.getSubDataString(SESSION_PARAM_KEY, SDP_KEY),
                        notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY),
                        notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)));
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
