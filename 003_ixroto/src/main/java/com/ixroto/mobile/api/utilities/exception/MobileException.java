/*
 * Checked exception carrying a numeric error code beside its message; retryAfter is a public field
 * left at 0 here. toString prints both in brackets, so code 11 with message "x" gives "[11][x]".
 */
package com.ixroto.mobile.api.utilities.exception;

import com.ixroto.mobile.api.utilities.MobileError;

public class MobileException extends Exception {

    private static final long serialVersionUID = 1L;
    private int               errorCode;
    public int                retryAfter       = 0;

    public MobileException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "[" + errorCode + "]" + "[" + getLocalizedMessage() + "]";
    }
    
    /**
     * Equality ignores the difference between this class and MobileError: either counts as equal
     * when the code and the message text both match.
     */
    @Override
    public boolean equals(Object object) {
    	
    	if(object instanceof MobileError) {
    		return (errorCode == ((MobileError)object).getErrorCode()) &&
                    this.getLocalizedMessage().equals(((MobileError)object).getErrorMessage());
    	}
    	
        if (object instanceof MobileException) {
            return (errorCode == ((MobileException) object).getErrorCode()) &&
                    this.getLocalizedMessage().equals(((MobileException) object).getLocalizedMessage());
        }
        return false;
    }
}
