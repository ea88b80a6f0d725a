package com.ixroto.kandy.base;

/**
 * Numeric status codes returned by the server. The values are not contiguous: 0 to 19 are general
 * codes and 50 upward are operation-specific. Map a server value by getCode, never by ordinal, and
 * keep existing numbers unchanged when adding entries.
 */
public enum ErrorCode {
    /**
     * The operation was completed successfully.
     */
    OK(0),

    /**
     * An unknown internal server error.
     */
    INTERNAL_SERVER_ERROR(1),

    /**
     * Operation rejected, token has expired.
     */
    TOKEN_EXPIRED(10),

    /**
     * Operation rejected, user has insufficient credentials to perform the operation.
     */
    PERMISSION_DENIED(11),

    /**
     * Operation rejected, operation has exceeded the permitted operation quota.
     */
    USAGE_QUOTA_EXCEEDED(12),

    /**
     * Operation rejected, insufficient funds available on the user account to perform the operation.
     */
    INSUFFICIENT_FUNDS(13),

    /**
     * Operation rejected, one or more fields contained one or more errors.
     */
    VALIDATION_FAILED(14),

    /**
     * Operation rejected, one or more parameters were missing from the request.
     */
    MISSING_PARAMETER(15),

    /**
     * Operation rejected, parameter had invalid value
     */
    INVALID_PARAMETER_VALUE(16),

    /**
     * Operation rejected, request contained a parameter with bad value.
     */
    BAD_PARAMETER_VALUE(17),

    /**
     * Operation rejected, request was not recognized.
     */
    UNKNOWN_REQUEST(18),

    /**
     * Operation rejected, there was no data for the object.
     */
    NO_DATA(19),

    /****************************
     * Operation-Specific Codes *
     ****************************/

    /**
     * Account already exists, cannot create another account with the same credential.
     */
    ALREADY_EXISTS(50),

    /**
     * Invalid identifier specified.
     */
    INVALID_IDENTIFIER(51),

    /**
     * Invalid password specified.
     */
    INVALID_PASSWORD(52),

    /**
     * Account does not exist.
     */
    DOES_NOT_EXIST(53),

    /**
     * Invalid parameter in request, country_code is invalid.
     */
    INVALID_COUNTRY_CODE(54),

    /**
     * The credentials provided match no account.
     */
    INVALID_CREDENTIALS(55);

    private int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
