package com.ixroto.kandy.api.services.calls;

/**
 * 
 * The reason of why the call was finished.
 */
public class KandyCallTerminationReason {

	/** Unknown error */
	public static final int UNKNOWN_ERROR = 9951;

	/**
	 * Reason text paired with UNKNOWN_ERROR.
	 */
	public static final String REASON_UNKNOWN_ERROR = "Unknown error";

	/** Status Code */
	private int mStatusCode;

	/** Reason text */
	private String mReason;

	/**
	 * Constructor
	 * 
	 * @param statusCode
	 *            int
	 * @param reason
	 *            String
	 */
	public KandyCallTerminationReason(int statusCode, String reason) {
		// Any status code and a null reason are accepted. Both can be changed later through the
		// setters, so an instance is mutable.
		mStatusCode = statusCode;
		mReason = reason;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	public String getReason() {
		return mReason;
	}
	
	public void setReason(String reason) {
		this.mReason = reason;
	}

	@Override
	public String toString() {
		return "KandyCallTerminationReason [mStatusCode=" + mStatusCode + ", mReason=" + mReason + "]";
	}
}
