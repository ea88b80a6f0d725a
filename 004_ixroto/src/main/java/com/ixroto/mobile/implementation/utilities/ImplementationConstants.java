package com.ixroto.mobile.implementation.utilities;

/**
 * ImplementationConstants class declare the constants to be used with implementation.
 *
 */
public final class ImplementationConstants {
	/**
	 * Constant holder only, never instantiated. ReturnCodes mostly mirror HTTP status codes, but
	 * SECURITY_EXCEPTION is 600, which lies outside the HTTP range of 100 to 599, so it cannot be
	 * mistaken for a real server status. In UrlSuffix, CALL_SESSIONS, PRESENCE, INSTANT_MESSAGE
	 * and ADDRESSBOOK end with a slash while SUBSCRIPTION, CALL_CONTROL, PRESENCE_WATCHER,
	 * DIRECTORY and CALL_ME do not. Anything appended must allow for this: CALL_SESSIONS + "42"
	 * gives "/callSessions/42", but SUBSCRIPTION + "42" gives "/subscription42". The TopicName
	 * values are lower case with underscores, and the EventType values are camel case. Java String
	 * equality is case-sensitive, so a value that differs only in case will not match.
	 */
	private ImplementationConstants() {
	}
	
	/**
	* TopicName defines the String constants which are used to represent the 
	* topics in the query string of the PATH set at the device. The PATH is 
	* used to handle Notification from the server.
	* Notification are of different types so for classifying these notification they are assigned 
	* the names
	* NOTE : Packet headed with "spidr" are for SPIDR messages.
	* */
	
	public static class TopicName {
		/** The Constant SPIDR_CALL represents the Notification related to Call Events. **/
		public static final String SPIDR_CALL="spidr_call";
		
		/** The Constant SPIDR_IM represents the Notification related to Instant Message Events. **/
		public static final String SPIDR_IM="spidr_im";
		
		/** The Constant SPIDR_ADDRESSBOOK represents the Notification sent from the server 
		 * related to Address Book Events. **/
		public static final String SPIDR_ADDRESSBOOK="spidr_addressbook";
		
		/** The Constant SPIDR_PRESENCE represents the Notification related to Presence Events. **/
		public static final String SPIDR_PRESENCE="spidr_presence";
		
		/** The Constant APPLICATION represents the Notification related to Application Events. **/
		public static final String APPLICATION="application";
		
		/** The Constant ANONYMOUS_REGISTERATION represents the Notification sent from the server
		 * related to Anonymous Registration Events. **/
		public static final String ANONYMOUS_REGISTERATION="anonymous_registeration";
	}

	/**
	 * EventType is used to classify different Event Types defined such as CALL, INSTANT MESSAGE.
	 * 
	 */
	public static class EventType {	
		// Map Keys
		/** The Constant KEY. */
		public static final String KEY = "eventType";
		
		/** The Constant EVENT_TYPE_CALL defines the constant for call initiation event on the device. **/
		public static final String EVENT_TYPE_CALL = "call";
		
		/** The Constant EVENT_TYPE_RESPOND_CALL_UPDATE defines the constant for 
		 * call modify response sent back to the server. **/
		public static final String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";
		
		/** The Constant EVENT_TYPE_START_CALL_UPDATE defines the constant for
		 * call update request sent from the server. **/
		public static final String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
		
		/** The Constant EVENT_TYPE_CALL_CANCEL defines the constant for call cancel request 
		 * sent from the server. **/
		public static final String EVENT_TYPE_CALL_CANCEL = "callCancel";
		
		/** The Constant EVENT_TYPE_CALL_END defines the constant for call end request 
		 * sent from the server. **/
		public static final String EVENT_TYPE_CALL_END = "callEnd";
		
		/** The Constant EVENT_TYPE_RINGING defines the constant for call initiation response
		 * received from the server. **/
		public static final String EVENT_TYPE_RINGING = "ringing";
		
		/** The Constant EVENT_TYPE_SESSION_COMPLETE defines the constant for receiving call Micro SDP
		 * for a session. **/
		public static final String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
		
		/** The Constant EVENT_TYPE_SESSION_PROGRESS defines the constant for receiving call Micro SDP
		 * with WebRTC Candidates for an MMP session. **/
		public static final String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
		
		/** The Constant EVENT_TYPE_SESSION_SESSION_FAIL defines the constant for a session failure. **/
		public static final String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";
		
		/** The Constant EVENT_TYPE_ANONYM_REGISTRATION defines the constant for handling and parsing 
		 * the notification received from the server for Anonymous Registration. **/
		public static final String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
		
		/** The Constant EVENT_TYPE_ANONYM_UNREGISTRATION defines the constant for handling and parsing 
		 * the notification received from the server for Anonymous Unregistration. **/
		public static final String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";

		/** The EVENT_TYPE_ANONYM_SUBSCRIPTION_SUCCEEDED. **/
		public static final String EVENT_TYPE_ANONYM_SUBSCRIPTION_SUCCEEDED = "registerAnonymousSuccess";

		/** The EVENT_TYPE_ANONYM_SUBSCRIPTION_FAILED. **/
		public static final String EVENT_TYPE_ANONYM_SUBSCRIPTION_FAILED = "registerAnonymousFailure";

		/** The EVENT_TYPE_ANONYM_UNSUBSCRIPTION_SUCCEEDED. **/
		public static final String EVENT_TYPE_ANONYM_UNSUBSCRIPTION_SUCCEEDED = "unregisterAnonymousSuccess";

		/** The EVENT_TYPE_ANONYM_UNSUBSCRIPTION_FAILED. **/
		public static final String EVENT_TYPE_ANONYM_UNSUBSCRIPTION_FAILED = "unregisterAnonymousFailure";
		
		/** The IM Event Types. **/
		public static final String EVENT_TYPE_IM = "IM";
		/**
		 * Shares the IM comment above. It differs from EVENT_TYPE_IM only by the "Response"
		 * suffix, so a prefix test on "IM" would match both.
		 */
		public static final String EVENT_TYPE_IM_RESPONSE = "IMResponse";
		
		/** The Presence Watcher Event Type **/
		public static final String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";
		
		/** The Application Events Types. **/
		public static final String EVENT_BACKGROUND = "enteredBackGround";
		/**
		 * The mixed-case "ForeGround" and "BackGround" spellings must be kept exactly as written.
		 * An equals check against "comesForeground" would not match.
		 */
		public static final String EVENT_FOREGROUND = "comesForeGround";
		/**
		 * Grouped with the application events, so it is not tied to any SPIDR topic.
		 */
		public static final String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";
	}

	/**
	 * ReturnCodes contain all the return status codes associated with web-services and the device.
	 * 
	 */
	public static class ReturnCodes {
		
		/** The Constant SUCCESSFUL shows the successful operation. **/
		public static final int SUCCESSFUL = 200;
		
		/** The Constant CREATED shows the successful state. **/
		public static final int CREATED = 201;
		
		/** The Constant BADREQUEST shows the failed operation and 
		 * server coudn't process the request because of some entity set in the request is not valid. **/
		public static final int BADREQUEST = 400;
		
		/** The Constant UNAUTHORIZED shows the failed operation and 
		 * server understood the request, but is refusing to fulfill it because of invalid/missing authorization credentials. **/
		public static final int UNAUTHORIZED = 401;
		
		/** The Constant FORBIDDEN shows the failed operation and 
		 * server understood the request, but is refusing to fulfill it. **/
		public static final int FORBIDDEN = 403;
		
		/** The Constant NOTFOUND shows the failed operation and 
		 * server has not found anything matching the request URI. **/
		public static final int NOTFOUND = 404;
		
		/** The Constant METHOD_NOT_ALLOWED shows the failed operation and 
		 * the method specified in the Request-Line is not allowed for the resource identified by the Request-URI. **/
		public static final int METHOD_NOT_ALLOWED = 405;
		
		/** The Constant GONE shows the failed operation and 
		 * the requested resource is no longer available at the server and no forwarding address is known. **/
		public static final int GONE = 410;
		
		/** The Constant INTERNAL_SERVER_ERROR shows the failed operation and 
		 * the server encountered an unexpected condition, which prevented it from fulfilling the request. **/
		public static final int INTERNAL_SERVER_ERROR = 500;
		
		/** The Constant SERVICE_UNAVAILABLE shows the failed operation and 
		 * the server is currently unable to handle the request, due to a temporary overloading or maintenance of the server. **/
		public static final int SERVICE_UNAVAILABLE = 503;
		
		/** The Constant SECURITY_EXCEPTION shows security exception arise due to incorrect SSL/TLS object creation. **/
		public static final int SECURITY_EXCEPTION = 600;
	}
	
	/**
	 * UrlSuffix defines the API names constants which are used as UrlSuffix for various functions. 
	 *  
	 * */
	public static class UrlSuffix {
		
		/** The Constant SUBSCRIPTION defines the API Name for Subscription and Renewal Functions
		 * and Unregistration Functions **/
		public static final String SUBSCRIPTION = "/subscription";
		
		/** The Constant CALL_CONTROL defines the API Name for call modification, 
		 * For eg. Puts a call on hold or talking after being on hold. **/
		public static final String CALL_CONTROL = "/callControl";
		
		/** The Constant CALL_SESSIONS defines the API Name for Call initiation for
		 * outbound calls, Accept and Reject calls, Add Participants functions. **/
		public static final String CALL_SESSIONS = "/callSessions/";
		
		/** The Constant PRESENCE defines the API Name for Local Presence operations. **/
		public static final String PRESENCE = "/presence/";
		
		/** The Constant PRESENCE_WATCHER defines the API Name for Remote Presence operations. **/
		public static final String PRESENCE_WATCHER = "/presenceWatcher";
		
		/** The Constant INSTANT_MESSAGE defines the API Name for the Instant Message operations. **/
		public static final String INSTANT_MESSAGE = "/instantmessage/";
		
		/** The Constant ADDRESSBOOK defines the API Name for the AddressBook and 
		 * its members operations. **/
		public static final String ADDRESSBOOK = "/addressbook/";
		
		/** The Constant DIRECTORY defines the API Name for dirctory queries. **/
		public static final String DIRECTORY = "/directory";
		
		/** The Constant CALL_ME defines the API Name for callMe operations. **/
		public static final String CALL_ME = "/callMe";
	}
}
