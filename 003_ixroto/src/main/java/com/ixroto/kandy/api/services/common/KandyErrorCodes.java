package com.ixroto.kandy.api.services.common;

public class KandyErrorCodes {

	/*  server errors */
    public static final int INVALID_USER = 5;
    /**
     * Server codes sit in the low range, local SDK failures from 1004 upward, and each later
     * feature gets its own ten-thousand block (20000 media, 30000 location, 40000 SMS, and so on).
     */
    public static final int NO_ERROR = 200;
    public static final int MISSING_PARAMETER = 400;
    public static final int SERVER_LOGIC_ERROR = 401;
    public static final int JSON_PARSE_ERROR = 402;
    public static final int INTERNAL_ERROR = 501;
    public static final int SERVER_ERROR = 500;
    public static final int MEDIA_MAX_SIZE_EXCEEDED = 602;
    
    //Verify Download Policy Errors
    public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS = 10000;
    /**
     * Each code in this block is derived from the one before: IO_ERROR is 10001 and
     * VALIDATION_DOWNLAOD_POLICY_FAILED is 10002.
     */
    public static final int RESPONSE_PARSE_ERROR_IO_ERROR = RESPONSE_PARSE_ERROR_NO_FILE_EXISTS + 1 ;
    public static final int VALIDATION_DOWNLAOD_POLICY_FAILED = RESPONSE_PARSE_ERROR_IO_ERROR + 1;
    public static final int INVALID = -1;
    /**
     * This adds 2 to IO_ERROR, giving 10003, one past the validation code. A new code here must
     * not reuse 10000 to 10003.
     */
    public static final int MESSAGE_ALREADY_TRANSFERING = RESPONSE_PARSE_ERROR_IO_ERROR + 2; 


    /**
     * The 1004 to 1006 codes are SDK-side failures reported before any server call is made.
     */
    public static final int ERROR_NOT_CONNECTED = 1004;
    /**
     * THe event type is not supported
     */
    public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED = 1005;
    
    /**
     * Kandy SDK is not initialized
     */
    public static final int ERROR_KANDY_SDK_NOT_INITIALIZED = 1006;
    
    /**
     * An illegal argument was given
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 60001;
    
    /**
     * Downloading thumbnail was failed
     */
    public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = 20000;
    
    /**
     * Getting current location failed, no provider was enabled on the device
     */
    public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED = 30000;
    /**
     * Getting current location failed
     */
    public static final int ERROR_CURRENT_LOCATION_ERROR = 30001;
    
    /**
     * Invalid SMS Native Format
     */
    public static final int ERROR_INVALID_SMS_NATIVE_FORMAT = 40000;
    
    /**
     * Invalid input argument for presence search input
     */
    public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE = 50000;
    
    /**
     * Invalid search string for contacts search input
     */
    public static final int ERROR_INVALID_SEARCH_STRING = 60000;
    
    /**
     * Canceling a download task failed
     */
    public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = 70000;
    /**
     * Message download was canceled
     */
    public static final int ERROR_MSG_DOWNLOAD_CANCELED = 70001;
    
    /**
     * Failed create group
     */
    public static final int ERROR_FAILED_TO_CREATE_GROUP = 80000;
    /**
     * Failed to parse server response
     */
    public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE = 80001;
    /**
     * Failed downloads the thumbnail for the Group Image
     */
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL = 80002;
    /**
     * Failed downloads the original Group Image
     */
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE = 80003;
}
