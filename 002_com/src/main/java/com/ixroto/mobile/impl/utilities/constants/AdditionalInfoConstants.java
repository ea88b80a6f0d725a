/*
 * String keys for call diagnostics. Each ACTION value names a category, and the constants that
 * follow it name events within that category: call metrics, IP changes, ICE timeouts and ICE
 * state.
 */
package com.ixroto.mobile.impl.utilities.constants;

public class AdditionalInfoConstants {
    /**
     * These are plain strings, so receivers must match them exactly, including case.
     */
    public static final String CALL_METRIC_ACTION = "callMetric";
    public static final String CALL_CREATE = "callCreate";
    public static final String CALL_REST_SENT = "callRestSent";
    public static final String CALL_RINGING = "calRinging";
    public static final String CALL_ANSWER_RECEIVED = "callAnswerReceived";
    public static final String INCOMING_CALL = "incomingCall";
    public static final String RINGING_FEEDBACK_SENT = "ringingFeedBackSent";

    public static final String IP_CHANGE_ACTION = "ipChange";
    public static final String IP_CHANGE_STARTED = "ipChangeStarted";
    public static final String IP_CHANGE_ENDED = "ipChangeEnded";

    public static final String ICE_TIMEOUT_ACTION = "iceTimeout";
    public static final String ICE_NORMAL = "iceNormal";
    public static final String ICE_ONE_RELAY = "iceOneRelay";
    public static final String ICE_NO_RELAY = "iceNoRelay";

    public static final String ICE_STATE_ACTION = "iceState";
    public static final String ICE_CONNECTED = "iceConnected";
    public static final String ICE_DISCONNECTED = "iceDisconnected";

}
