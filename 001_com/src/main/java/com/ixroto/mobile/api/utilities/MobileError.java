package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public class MobileError {

	private int errorCode;
	
	private String errorMessage;

	/**
	 * Neither constructor sets this field, so it stays 0 unless a caller assigns it.
	 */
	public double retryAfter = 0;
	
	public MobileError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	/** @brief	This method initiates an error with MobileException
	 */
	public MobileError(MobileException exception) {
		this.errorCode = exception.getErrorCode();
		// The localized message is used here, matching what equals reads from a MobileException.
		this.errorMessage = exception.getLocalizedMessage();
	}
	
	/** @brief	This method returns the error code of the error. Possible errorCodes are found within Constants.ErrorCodes
	 *  @return errorCode	Error code within MobileException standards
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/** @brief	This method returns the error message of the error<br>
	 *  @return errorMessage	
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** @brief 	Descriptive information about the error
	 * 	@return String format of the error code and error message
	 */
	public String toString() {
		// For example, code 4012 with message "timeout" gives "[4012][timeout]", and a null
		// message prints as "[null]".
		return new StringBuilder()
		.append("[")
		.append(this.errorCode)
		.append("]")
		.append("[")
		.append(this.errorMessage)
		.append("]")
		.toString();
	}

	/** @brief	This method compares external MobileError or MobileException with the current instance.
	 */
	@Override
	public boolean equals(Object another) {
		// A null errorMessage on this instance makes the comparison throw NullPointerException,
		// and retryAfter takes no part in equality.
		if(another instanceof MobileError) {
			return  (this.errorCode) == ((MobileError)another).getErrorCode() 
					&& (this.errorMessage.equals(((MobileError)another).getErrorMessage()));
		} else if(another instanceof MobileException) {
			return  (this.errorCode) == ((MobileException)another).getErrorCode()
					&& (this.errorMessage.equals(((MobileException) another).getLocalizedMessage()));
		} else {
			return false;
		}
	}
}
