package com.ixroto.kandy.chat.transfer;

/**
 * Error codes used if res structure is incorrect */
public enum ResponseErrorCode {
    /**
     * Both values lie above the standard HTTP status range of 100 to 599.
     */
    EMPTY_RESPONSE(600),
    NO_ARRAY_IN_RESPONSE_RESPONSE(601);

    /**
     * Error code value
     */
    private int code;

    /**
     * Setup enum value
     * 
     * @param code
     *            - int value of error code
     */
    private ResponseErrorCode(final int code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public final int getCode() {
        return code;
    }
}
