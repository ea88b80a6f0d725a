/*
 * Holds a call's state type, status code and reason, which start as UNKNOWN, 9900 and "Reason not
 * provided". The constructor and setters are package-private, so only this package changes a
 * state. The setters turn null or blank input back into the defaults. The 9901 to 9904 constants
 * pair codes with reasons for ending, rejecting and ignoring locally, and for a call answered on
 * another device.
 */
package com.ixroto.mobile.impl.services.call;

public class CallState {

    /**
     * Default status code, used when no code has been set.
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

    public static enum Type {
        INITIAL,
        SESSION_PROGRESS,
        IN_CALL,
        RINGING,
        ON_HOLD,
        REMOTELY_HELD,
        ON_DOUBLE_HOLD,
        JOINING,
        ENDED,
        DIALING,
        ANSWERING,
        UNKNOWN
    }

    /**
     * Defaults mean an untouched state reads as UNKNOWN with code 9900.
     */
    private Type type = Type.UNKNOWN;
    private int statusCode = STATUS_CODE_NOT_PROVIDED;
    private String reason = REASON_NOT_PROVIDED;

    CallState() {
    }

    /**
     * Retrieves the call state's reason.
     *
     * @return Call state's reason
     */
    public String getReason() {
        return reason;
    }

    void setReason(String reason) {
        // All whitespace is stripped before the emptiness test, so " \t " becomes "Reason not
        // provided", while " busy " is kept exactly as given.
        if (reason == null || reason.replaceAll("\\s", "").equals("")) {
            this.reason = REASON_NOT_PROVIDED;
        } else {
            this.reason = reason;
        }
    }

    /**
     * Retrieves the call state's status code.
     *
     * @return Call state's status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Any int is stored as given, with no range check or default.
     */
    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Retrieves the call state's type.
     *
     * @return Call state's type
     */
    public Type getType() {
        return type;
    }

    void setType(Type type) {
        // Null maps to UNKNOWN, so getType never returns null.
        if (type == null) {
            this.type = Type.UNKNOWN;
        } else {
            this.type = type;
        }
    }

}
