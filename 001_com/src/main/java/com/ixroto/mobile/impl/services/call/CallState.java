/*
 * Holds a call's state type plus a numeric status code and reason text. The package-private
 * setters normalise their input, falling back to UNKNOWN and REASON_NOT_PROVIDED, while the public
 * constructor stores its arguments as given.
 */
package com.ixroto.mobile.impl.services.call;

public class CallState
{
    /**
     * Local status codes run from 9900 to 9905, and each code has a reason string next to it.
     */
    public static final int STATUS_CODE_NOT_PROVIDED = 9900;
    public static final String REASON_NOT_PROVIDED = "Reason not provided";

    public static final int ENDED_BY_LOCAL = 9901;
    public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";

    public static final int REJECTED_BY_LOCAL = 9902;
    public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";

    public static final int IGNORED_BY_LOCAL = 9903;
    public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";

    public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;
    public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";

    public static final int SESSION_COMPLETED = 9905;
    public static final String REASON_SESSION_COMPLETED = "Session completed";
    public static final String REASON_SESSION_FAILED = "Transfer Session failed";

    public enum Type
    {
        INITIAL, SESSION_PROGRESS, IN_CALL, RINGING, ON_HOLD, REMOTELY_HELD, ON_DOUBLE_HOLD, JOINING,
        ENDED, DIALING, ANSWERING, UNKNOWN
    }

    private Type type;

    private int statusCode;

    private String reason;

    /**
     * Default state before anything is known: UNKNOWN, 9900 and REASON_NOT_PROVIDED.
     */
    CallState()
    {
        type = Type.UNKNOWN;
        statusCode = STATUS_CODE_NOT_PROVIDED;
        reason = REASON_NOT_PROVIDED;
    }

    /**
     * Unlike the setters, this does no normalisation, so a null type or blank reason is kept
     * exactly as passed.
     */
    public CallState(Type newState, String reason, int statusCodeInt)
    {
        type = newState;
        statusCode = statusCodeInt;
        this.reason = reason;
    }

    public String getReason()
    {
        return reason;
    }

    void setReason(String reason)
    {
        // Whitespace is stripped only for the test. For example, " \t" becomes "" and is replaced
        // by REASON_NOT_PROVIDED, while " busy " is stored unchanged.
        this.reason = ((reason == null || reason.replaceAll("\\s", "").equals("")) ?
                REASON_NOT_PROVIDED : reason);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public Type getType()
    {
        return type;
    }

    void setType(Type type)
    {
        // Null maps to UNKNOWN, so getType does not return null after this setter runs.
        this.type = (type == null ? Type.UNKNOWN : type);
    }
}
