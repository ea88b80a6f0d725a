package com.ixroto.mobile.api.utilities.exception;

import com.ixroto.mobile.api.utilities.MobileError;

/**  MobileException
 *  This class defines the error message. A MobileException instance
 *  contains the unique error code and a short description of the error condition.
**/
public class MobileException extends Exception {

	/**
	 * Fixed serialization version for this Exception subclass.
	 */
	private static final long serialVersionUID = 1L;

	private int errorCode;
	/**
	 * MobileError(MobileException) does not copy this value.
	 */
	public int retryAfter = 0;
	
	public MobileException(int errCode, String errMessage) {
		// The message is kept as the Exception message; getLocalizedMessage returns it for
		// toString and equals.
		super(errMessage);
		this.errorCode=errCode;
	}

	/**
	 * Returns the unique error code.
	 *
	 * @return The unique error code.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Returns a short description of a MobileException instance.
	 *
	 * @return The short description of the error condition.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
		.append("[").append(this.errorCode).append("][")
		.append(this.getLocalizedMessage())
		.append("]").toString();
	}

	/**
	 * Checks if two exception objects are equal.
	 *
	 * @return True if the exception objects are equal.
	 */
	@Override
	public boolean equals(Object object) {
		// Mirrors MobileError.equals, so comparisons between the two types give the same result
		// from either side, provided both messages are non-null.
		boolean isEqual = false;

		if (object instanceof MobileError) {
			if (this.errorCode == ((MobileError) object).getErrorCode() &&
					this.getLocalizedMessage().equals(((MobileError) object).getErrorMessage())) {
				isEqual = true;
			}

		} else if (object instanceof MobileException) {
			if (this.errorCode == ((MobileException) object).getErrorCode() &&
					this.getLocalizedMessage().equals(((MobileException) object).getLocalizedMessage())) {
				isEqual = true;
			}
		}
		return isEqual;
	}

}
