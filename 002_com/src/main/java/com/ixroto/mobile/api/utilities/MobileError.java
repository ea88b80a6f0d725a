package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**  MobileError
 * This class defines the error message. A MobileError instance contains
 * the unique error code and a short description of the error condition.
 */
public class MobileError {

	private int errorCode;
	private String errorMessage;
	/**
	 * Neither constructor sets this field, and it takes no part in equals or toString.
	 */
	public double retryAfter=0;

	/**
	 * Constructs the error instance.
	 *
	 * @param code The unique error code.
	 *
	 * @param message The short description of the error condition.
	 */
	public MobileError(int code, String message) {
		this.errorCode = code;
		this.errorMessage = message;

	}
	/**
	 * Creates a MobileError using the MobileException object.
	 */
	public MobileError(MobileException errorException){
		this.errorCode = errorException.getErrorCode();
		// The localized message is stored so that equals matches the MobileException this error
		// was built from.
		this.errorMessage = errorException.getLocalizedMessage();
	};	

	/**
	 * Returns the unique error code.
	 * 
	 * @return The unique error code
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 *  Returns the short description of the error condition.
	 *  
	 * @return The description of the error
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Returns a short description of a MobileError instance.
	 */
	@Override
	public String toString() {
		// Produces text such as "[4012][network is not available]".
		return new StringBuilder()
		.append("[").append(this.errorCode)
		.append("][").append(this.errorMessage)
		.append("]").toString();
	}

	/**
	 * Matches the details of the error object where the error object can be created using either the MobileError object or the  MobileException object.
	 */
	@Override
	public boolean equals(Object object) {
		// Equality spans both MobileError and MobileException and compares the code and the
		// message. The message on this side must be non-null, or a NullPointerException is thrown.
		// Any other type is never equal.
		boolean isEqual = false;

		if (object instanceof MobileError) {
			if (this.errorCode == ((MobileError) object).getErrorCode() &&
					this.errorMessage.equals(((MobileError) object).getErrorMessage())) {
				isEqual = true;
			}

		} else if (object instanceof MobileException) {
			if (this.errorCode == ((MobileException) object).getErrorCode() &&
					this.errorMessage.equals(((MobileException) object).getLocalizedMessage())) {
				isEqual = true;
			}
		}
		return isEqual;
	}
}
