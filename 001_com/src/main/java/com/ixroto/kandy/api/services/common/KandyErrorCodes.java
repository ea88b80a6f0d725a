package com.ixroto.kandy.api.services.common;

public class KandyErrorCodes {

    /**
     * Codes below 1000 share numbers with HTTP statuses but not always their meaning; for example,
     * 401 here is a server logic error.
     */
    public static final int NO_ERROR = 200; // no error
    public static final int MISSING_PARAMETER = 400; // missing request parameter
    public static final int INVALID_USER = 5; //invalid user name or password when registering
    public static final int ACCESS_TOKEN_EXPIRED = 419; // access token expired
    public static final int ACCESS_TOKEN_NOT_EXIST = 403; // access token not exist
    public static final int SERVER_LOGIC_ERROR = 401; // generic server error
    public static final int JSON_PARSE_ERROR = 402; // generic parser error

    public static final int SDK_VERSION_NOT_SUPPORTED = 426; // client version not support
    public static final int INTERNAL_ERROR = 501; // internal error
    public static final int SERVER_ERROR = 500; //generic http error
    public static final int MEDIA_MAX_SIZE_EXCEEDED = 602;
    /**
     * This shares the 60000 block with ERROR_INVALID_SEARCH_STRING. Callers compare codes by
     * number, so new codes must not reuse any existing value.
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 60001;
    public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS = 10000;
    public static final int RESPONSE_PARSE_ERROR_IO_ERROR = 10001;
    public static final int VALIDATION_DOWNLAOD_POLICY_FAILED = 10002;
    public static final int MESSAGE_ALREADY_TRANSFERING = 10003;
    /**
     * A negative sentinel that lies outside every other range.
     */
    public static final int INVALID = -1;
    public static final int ERROR_NOT_CONNECTED = 1004;

    public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED = 1005;
    public static final int ERROR_KANDY_SDK_NOT_INITIALIZED = 1006;

    public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = 20000;

    public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED = 30000;
    public static final int ERROR_CURRENT_LOCATION_ERROR = 30001;

    public static final int ERROR_INVALID_SMS_NATIVE_FORMAT = 40000;

    public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE = 50000;

    public static final int ERROR_INVALID_SEARCH_STRING = 60000;

    public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = 70000;
    public static final int ERROR_MSG_DOWNLOAD_CANCELED = 70001;

    public static final int ERROR_FAILED_TO_CREATE_GROUP = 80000;
    public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE = 80001;
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL = 80002;
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE = 80003;

    /**
     * Validation error when certificate verification error
     * Example:
     * CN mismatch,
     * chain trust issue
     * certificate not valid
     */
    public static final int ERROR_CERTIFICATE_NOT_TRUSTED = 6410;

}
