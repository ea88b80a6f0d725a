package com.ixroto.kandy.api.services.common;

/**
 * Contain error codes used by the low level modules of the KandySDK.<br>
 * Notice that when receiving callbacks from the KandySDK transactions (MessageSendHandler, 
 * LoginInitiateHandler etc...), there could be cases in which the error code will not be one of
 * the following codes.<br>
 * In that case, please refer to the description provided in the KandyResponse<br>
 * i.e.
 * <pre>
 * <code>
 * public class ExampleLoginInitiateListener extends LoginInitiateHandler{
 *
 *     {@literal @}Override
 *     public void onInitiateFailed(KandyResponse response) {
 *     	switch (response.getKandyError().getErrorCode()) {
 *     	   	case NO_USER_PROVISION: 
 *     		//Notify user that regitration failed because this user is not in domain ...
 *     		break;
 *     	   	default: 
 *     		//Notify user that there was some other error. You may use the description: response.getKandyError().getResponseString())
 *     		break;
 *      }
 *	
 *     }
 *
 *     {@literal @}Override
 *     public void onInitiateCompletedWithImage(IKandyIncomingCall incomingCall, android.graphics.Bitmap image) { }
 *
 *     {@literal @}Override
 *     public void onInitiateFailed(KandyError kandyError) { }
 * }
 *
 * </code>
 * </pre>
 */
public class KandyErrorCodes {
	//-----------------------------------------------------------------------------------------
	// Common error codes, not related to RESTful API
	//-----------------------------------------------------------------------------------------
	/** No Error. */
	public static final int NO_ERROR = 0;
	/** Requested operation cannot be completed due to invalid, missing or
	 *  invalid combination of parameters of the request.<br>
	 *  Invalid user password etc... */
	public static final int MISSING_PARAMETER = 2003;
	/** Server side encountered an internal error during processing of
	 *  api-server request. */
	public static final int SERVER_ERROR = 500;
	/** MEDIA_MAX_SIZE_EXCEEDED. */
	public static final int MEDIA_MAX_SIZE_EXCEEDED = 602;
	/** Server side encountered an error and did not complete the operation as expected. */
	public static final int SERVER_LOGIC_ERROR = 401;
	/** Server returns non-JSON content. */
	public static final int JSON_PARSE_ERROR = 402;
	
	/**
	 * KANDY SDK Generic error, the actual error will be in the Exception.
	 * e.g. calling KandyResponse.getException().
	 */
	public static final int ERROR_ILLEGAL_ARGUMENT = 60001;
	
	/** No file exists in system. */
	public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS = 10000;
	/** User input/output exception. */
	public static final int RESPONSE_PARSE_ERROR_IO_ERROR = 10001;
	
	/** Malformed URL exception. */
	public static final int NETWORK_ERROR_MALFORMED_URL = 10011;
	
	/** Download policy failed. */
	public static final int VALIDATION_DOWNLAOD_POLICY_FAILED = 10002;
	
	/** Invalid code. */
	public static final int INVALID = -1;
	
	/** Messages are already transfered. */
	public static final int MESSAGE_ALREADY_TRANSFERING = 10003;
	
	/** Not connected. */
	public static final int ERROR_NOT_CONNECTED = 1004;
	
	/** Event type not supported. */
	public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED = 1005;
	
	/** KandySDK not initialized. */
	public static final int ERROR_KANDY_SDK_NOT_INITIALIZED = 1006;

	/** Cannot download thumbnails. */
	public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED = 20000;

	/** Current location provider disabled. */
	public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED = 30000;
	/** Current location error. */
	public static final int ERROR_CURRENT_LOCATION_ERROR = 30001;

	/** Invalid sms native format. */
	public static final int ERROR_INVALID_SMS_NATIVE_FORMAT = 40000;
	
	/** Invalid basic search type passed to the method. */
	public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE = 50000;
	
	/** Invalid search string passed to the method. */
	public static final int ERROR_INVALID_SEARCH_STRING = 60000;
	
	/** Failed to cancel current download task. */
	public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK = 70000;
	
	/** Message downloading was cancelled by user request. */
	public static final int ERROR_MSG_DOWNLOAD_CANCELED = 70001;
	
	/** Failed to create Group. */
	public static final int ERROR_FAILED_TO_CREATE_GROUP = 80000;
	/** Failed to Parse Group response. */
	public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE = 80001;
	/** Failed to decode group thumbnail image. */
	public static final int ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL = 80002;
	/** Failed to decode group image. */
	public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE = 80003;

	/**Failed to parse profile respose*/
	public static final int ERROR_FAILED_TO_PARSE_PROFILE_RESPONSE = 90001;




	//-----------------------------------------------------------------------------------------
	// DB general Error Codes 
	//-----------------------------------------------------------------------------------------
	/** Invalid user. */
	public static final int INVALID_USER = 5016; // Invalid user 
	/** No user provision. */
	public static final int NO_USER_PROVISION = 1028; // There is no user provision for the login 
	/** Certificate not trusted. */
	public static final int ERROR_CERTIFICATE_NOT_TRUSTED = 6410;
	//-----------------------------------------------------------------------------------------
	// Server specific rest API error codes
	//-----------------------------------------------------------------------------------------
	/** Expired access token. */ 
	public static final int ACCESS_TOKEN_EXPIRED  = 419; // Expired access token
	/** Access Token not exist error. */
	public static final int ACCESS_TOKEN_NOT_EXIST = 403; // Could not associate an Access Token with this request.
	
	/** The SDK Version is not supported, ErrorCode: 426.*/
	public static final int SDK_VERSION_NOT_SUPPORTED = 426;
	
	/** Invalid registration number error, ErrorCode:  2006*/
	public static final int REG_NUMBER_NOT_VALID = 2006;
	
	/** Invalid validation code error, ErrorCode: 5022. returned from SDK when the number of attempts to enter registration code has exceeded */
	public static final int KANDY_INVALID_VALIDATION_CODE = 5022;
	
	//-----------------------------------------------------------------------------------------
	// Server specific general API error codes
	//-----------------------------------------------------------------------------------------
	/** Internal Error. */
	public static final int INTERNAL_ERROR = 10501;
	/** Invalid Access Token Error. */
	public static final int INVALID_ACCESS_TOKEN_ERROR = 10510; // Invalid Access token (security exception)
	/** Invalid parameter error. */
	public static final int INVALID_PARAMETER_ERROR = 2002; // invalid parameter, invalid domain etc...
	
	//-----------------------------------------------------------------------------------------
	// Server specific SDK error codes
	//-----------------------------------------------------------------------------------------
	/** Error get user access token. */
	public static final int ERROR_GET_USER_ACCESS_TOKEN = 8001;
	/** Error Get Details By API Key. */
	public static final int ERROR_GET_DETAILS_BY_API_KEY = 8007;
	/** Error Register User. */
	public static final int ERROR_REGISTER_USER	= 5021;   // One of the parameters is invalid (Kandy Error: Registration_Number_Not_Valid_E)
	/** Internal server error. */
	public static final int ERROR_INTERNAL_SERVER_ERROR = 2020; // Internal server error
	/** Invalid authentication/authorization/validation OTP response. No OTP. */
	public static final int ERROR_NO_OTP = 3000; // Registration code could not have been generated. Please try again later
	/** Invalid authentication/authorization/validation OTP response. OTP expired. */
	public static final int ERROR_EXPIRED_OTP = 3001; // "Verification code expired please re-send validation code or register again
	/** Invalid authentication/authorization/validation OTP response. Wrong OTP. */
	public static final int ERROR_WRONG_OTP = 3002; // Invalid verification code wrong
	/** Server returned Registration Needed Error. */
	public static final int ERROR_REGISTRATION_NEEDED = 9023; // "Number not registered in the system. Please register first
	/** Server returned not enough credits for sms Error. */
	public static final int ERROR_NOT_ENOUGH_CREDITS_FOR_SMS = 5003;
	/** Server returned exceeded allowed number of registration. */
	public static final int ERROR_NUMBER_ALLOWED_REGISTER = 7001;
	/** Invalid password. */
	public static final int ERROR_INVALID_PASSWORD = 2023;
	/** Invalid user id. */
	public static final int ERROR_INVALID_USER_ID = 2010;
	/** Failure invite to dnd user. */
	public static final int ERROR_FAILURE_INVITE_TO_DND_USER = 5040;
	/** Content Already Exists. */
	public static final int ERROR_CONTENT_ALREADY_EXISTS = 6032;
	
	//-----------------------------------------------------------------------------------------
	// SDK specific error codes
	//-----------------------------------------------------------------------------------------
	/** Call terminated unexpectedly status code error. */
	public static final int ERROR_CALL_TERMINATED_UNEXPECTEDLY_STATUS_CODE = 9100;
	
}
