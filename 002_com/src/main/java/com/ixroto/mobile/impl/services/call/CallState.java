package com.ixroto.mobile.impl.services.call;

/**
 * Type, status code and reason describing a call state. The codes 9900 to 9907 are set locally,
 * not received.
 */
public class CallState {

	//Specific codes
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

	/**
	 * ENDED_BY_ERROR goes with both a generic reason and an audit reason.
	 */
	public static final int ENDED_BY_ERROR = 9906;
	public static final String REASON_ENDED_BY_ERROR_GENERIC = "Error occurred";
	public static final String REASON_ENDED_BY_ERROR_AUDIT = "Audit could not be sent within interval";

	public static final int ENDED_BY_UNREGISTER = 9907;
	public static final String REASON_ENDED_BY_UNREGISTER = "Unregister cause call end";
	
	private Type type;
	private int statusCode;
	private String reason;

	/**
	 * Default state: UNKNOWN, 9900, "Reason not provided".
	 */
	CallState() {
		this.type = Type.UNKNOWN;
		this.statusCode = STATUS_CODE_NOT_PROVIDED;
		this.reason = REASON_NOT_PROVIDED;
	}

	/**
	 * Creates Instance of CallState class
	 * @param type Type of call
	 * @param reason  Reason related to specific status code
	 * @param statusCode StatusCode value
	 */
	public CallState(Type type, String reason, int statusCode) {
		// Stores the values as given, without the null and blank handling of the setters. Note
		// that reason comes before statusCode.
		this.type = type;
		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * @return Human readable String related to {@link #getStatusCode()}
	 */
	public String getReason() {
		return reason;
	}

	void setReason(String reason) {
		// Null or whitespace-only text, for example " \t ", becomes REASON_NOT_PROVIDED.
		if (reason == null || reason.replaceAll("\\s", "").equals("")) {
			this.reason = REASON_NOT_PROVIDED;
		} else {
			this.reason = reason;
		}

	}
	/**
	 * @return Status code related to CallState type
	 */
	public int getStatusCode() {
		return statusCode;
	}
	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	/**
	 * @return Type of call state {@link Type}
	 */
	public Type getType() {
		return type;
	}
	
	void setType(Type type) {
		// Null becomes UNKNOWN, so getType() never returns null after a set.
		if (type == null) {
			this.type = Type.UNKNOWN;
		} else {
			this.type = type;
		}
	}

	/**
	 * Enum type of Types in call
	 *
	 */
	public enum Type {
		INITIAL, SESSION_PROGRESS, IN_CALL, RINGING, ON_HOLD, REMOTELY_HELD, ON_DOUBLE_HOLD, JOINING, ENDED, DIALING, ANSWERING, UNKNOWN
	}

}
