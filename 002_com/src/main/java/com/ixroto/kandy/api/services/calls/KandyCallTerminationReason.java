/*
 * Holds a mutable pair of status code and reason text describing why a call ended, with a toString
 * that prints both for logs.
 */
package com.ixroto.kandy.api.services.calls;

public class KandyCallTerminationReason {

	public static final int UNKNOWN_ERROR = 9951;
	
	public static final String REASON_UNKNOWN_ERROR = "Unknown error";
	
	private int mStatusCode;
	private String mReason;

	/**
	 * Neither argument is checked; a null reason is stored as is and printed as "null" by
	 * toString.
	 */
	public KandyCallTerminationReason(int statusCode, String reason) {
		mStatusCode = statusCode;
		mReason = reason;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	public String getReason() {
		return mReason;
	}

	public void setReason(String mReason) {
		this.mReason = mReason;
	}

	@Override
	public String toString() {
		return "KandyCallTerminationReason [mStatusCode=" + mStatusCode + ", mReason=" + mReason + "]";
	}

}
