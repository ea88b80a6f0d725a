/*
 * Holds a numeric error code and a message, given directly or taken from a MobileException's code
 * and localized message; the public retryAfter field starts at 0 and is left out of equality and
 * text output.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public class MobileError {

	private int errorCode;
	private String errorMessage;
    public int retryAfter = 0;


	public MobileError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public MobileError(MobileException exception) {
		this.errorCode = exception.getErrorCode();
		this.errorMessage = exception.getLocalizedMessage();
	}

	/**
	 * @return the errorcode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		// Two bracketed parts: code 12 with "timeout" gives "[12][timeout]".
		return new StringBuilder().append("[").append(errorCode).append("]")
				.append("[").append(errorMessage).append("]").toString();
	}

	@Override
	public boolean equals(final Object error) {

		boolean isEquals = false;

		// Matches another MobileError or a MobileException on both code and message; any other
		// type, or null, is unequal.
		if (error instanceof MobileError) {
			isEquals = (errorCode == ((MobileError) error).getErrorCode())
					&& errorMessage.equals(((MobileError) error)
							.getErrorMessage());
		} else if (error instanceof MobileException) {
			isEquals = (errorCode == ((MobileException) error).getErrorCode())
					&& errorMessage.equals(((MobileException) error)
							.getLocalizedMessage());
		}

		return isEquals;
	}
}
