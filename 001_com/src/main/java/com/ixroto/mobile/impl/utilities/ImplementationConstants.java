/*
 * Holds only string and integer constants, grouped in static nested classes: event type names, two
 * sets of numeric return codes, URL path suffixes, topic names and two REST base paths. The
 * private constructor keeps the outer class from being created.
 */
package com.ixroto.mobile.impl.utilities;

public final class ImplementationConstants {
	

	/**
	 * Event Types for server event responses received through Push channel
	 */
	public static class EventType {
		/**
		 * Name of the key under which an event's type is stored; the other constants here are
		 * values for that key.
		 */
		public static final String KEY = "eventType";
		public static final String EVENT_TYPE_CALL = "call";
		public static final String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";
		public static final String EVENT_TYPE_ACTIVE_NETWORK_CHANGED = "activeNetworkChanged";
		public static final String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
		public static final String EVENT_TYPE_CALL_CANCEL = "callCancel";
		public static final String EVENT_TYPE_CALL_END = "callEnd";
		public static final String EVENT_TYPE_RINGING = "ringing";
		public static final String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
		public static final String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
		public static final String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";
		public static final String EVENT_TYPE_CONNECTOR_RESULT = "connectorResult";
		public static final String EVENT_TYPE_WEBSOCKET_CONNECTION = "webSocketEvent";
		public static final String EVENT_TYPE_INTERNET_CONNECTED = "internetConnectionEvent";
		public static final String EVENT_TYPE_DEVICE_REGISTER_GONE = "gone";
		public static final String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
		public static final String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";
		public static final String EVENT_TYPE_SUBSCRIPTION_SUCCEEDED = "registerSuccess";
		public static final String EVENT_TYPE_SUBSCRIPTION_FAILED = "registerFailure";
		public static final String EVENT_TYPE_UNSUBSCRIPTION_SUCCEEDED = "unregisterSuccess";
		public static final String EVENT_TYPE_UNSUBSCRIPTION_FAILED = "unregisterFailure";
		public static final String EVENT_TYPE_IM = "IM";
		public static final String EVENT_TYPE_IM_RESPONSE = "IMResponse";
		public static final String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";
		public static final String EVENT_TYPE_PRESENCE_LISTENER = "presenceListener";
		public static final String EVENT_BACKGROUND = "enteredBackGround";
		public static final String EVENT_FOREGROUND = "comesForeGround";
		public static final String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";
		public static final String EVENT_TYPE_RENEWAL_SERVICE_BINDER = "renewalServiceBinder";
		public static final String EVENT_TYPE_SPIDR_PUSH_MESSAGE = "spidrPushMessage";
	}

	/**
	 * RESTful response status codes assumed by the implementation
	 */
	public static class ServerReturnCodes {

		/**
		 * These codes are a separate numbering from ReturnCodes: success here is 0 while
		 * ReturnCodes.SUCCESSFUL is 200, so a status must be compared against the set it comes
		 * from.
		 */
		public static final int REST_SUCCESSFUL = 0;
		public static final int REST_CREATED = 1;
		public static final int REST_PARTIALLY_SUCCESSFUL = 2;
		public static final int REST_MALFORMED_USER_NAME = 3;
		public static final int REST_AUTHENTICATION_FAILURE = 4;
		public static final int REST_INSUFFICIENT_INFO = 5;
		public static final int REST_FAILED_TO_CREATE_CLIENT_ID = 6;
		public static final int REST_MALFORMED_CLIENT_ID = 7;
		public static final int REST_MALFORMED_VERSION = 8;
		public static final int REST_DB_EXCEPTION = 9;
		public static final int REST_USER_IDENTIFIER_NOT_FOUND = 10;
		public static final int REST_MALFORMED_SOCKET_INFO = 11;
		public static final int REST_BAD_NOTIFICATION_TYPE = 12;
		public static final int REST_MISSING_SOCKET_INFO = 13;
		public static final int REST_MALFORMED_HTTP_TIMEOUT = 14;
		public static final int REST_MALFORMED_REGISTRATION_TTL = 15;
		public static final int REST_BAD_DATA_FORMAT = 16;
		public static final int REST_NO_PRIMARY_USER = 17;
		public static final int REST_BAD_REQUEST_URI = 18;
		public static final int REST_TOO_MANY_SESSIONS = 19;
		public static final int REST_CLIENT_ID_ALREADY_IN_USE = 20;
		public static final int REST_NOTIFICATION_PROXY_NOT_DEFINED = 21;
		public static final int REST_NOTIFICATION_PROXY_ERROR = 22;
		public static final int REST_NOTIFICATION_RESOURCE_GONE = 23;
		public static final int REST_LOCALIZATION_NOT_FOUND = 24;
		public static final int REST_MALFORMED_LOCALIZATION = 25;
		public static final int REST_INTERNAL_SERVER_ERROR = 26;
		public static final int REST_AUTHORIZATION_FAILURE = 27;
		public static final int REST_ACCOUNT_DISABLED = 28;
		public static final int REST_NOT_AUTHORIZED_DEVICE = 29;
		public static final int REST_UNSUPPORTED_VERSION = 30;
		public static final int REST_UNSUPPORTED_LOG_TYPE = 31;
		public static final int REST_UNSUPPORTED_LOG_DIR = 32;
		public static final int REST_INVALID_LOG_OFFSET = 33;
		public static final int REST_REUSABLE_CODE = 34;
		public static final int REST_SERVICE_NOT_AUTHORIZED = 35;
		public static final int REST_REUSABLE_CODE2 = 36;
		public static final int REST_INVALID_PARAMETER_VALUE = 37;
		public static final int REST_MALFORMED_MSG = 38;
		public static final int REST_DEVICE_SESSION_DOESNT_EXIST = 39;
		public static final int REST_NO_SERVICES_SUBSCRIBED = 40;
		public static final int REST_REUSABLE_CODE3 = 41;
		public static final int REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = 42;
		/**
		 * The values are not one continuous range. Most run from 0 to 42, and the rest are 49, 51,
		 * 100, 491, 1003 and 1004, so a range check on the codes would misclassify some of them.
		 */
		public static final int REST_BAD_POLLING_TIMER = 1003;
		public static final int REST_JSON_PARSE_ERROR = 1004;
		
		public static final int REST_NO_AVAILABLE_IMRN = 100;	
		public static final int REST_REMOTE_SERVER_BUSY = 51;
		
		public static final int REST_REQUEST_PENDING = 491;
		public static final int REST_REQUEST_PENDING_NOTIFICATION = 49;
	}


	public static class ReturnCodes {
		/**
		 * These values follow HTTP status numbering for the standard statuses, kept apart from
		 * ServerReturnCodes.
		 */
		public static final int CREATED = 201;
		public static final int SUCCESSFUL = 200;
		public static final int BADREQUEST = 400;
		public static final int UNAUTHORIZED = 401;
		public static final int FORBIDDEN = 403;
		public static final int NOTFOUND = 404;
		public static final int METHOD_NOT_ALLOWED = 405;
		public static final int GONE = 410;
		public static final int INTERNAL_SERVER_ERROR = 500;
		public static final int SERVICE_UNAVAILABLE = 503;
		public static final int SECURITY_EXCEPTION = 600;
	}

	public static class UrlSuffix {

		/**
		 * Every suffix starts with "/". Those ending in "/" (callSessions, presence,
		 * instantmessage, addressbook) can have an identifier added directly, as in
		 * "/callSessions/" + "123" giving "/callSessions/123".
		 */
		public static final String SUBSCRIPTION = "/subscription";
		public static final String CALL_CONTROL = "/callControl";
		public static final String CALL_SESSIONS = "/callSessions/";
		public static final String CALL_DISPOSITION = "/calldisposition";
		public static final String PRESENCE = "/presence/";
		public static final String PRESENCE_WATCHER = "/presenceWatcher";
		public static final String INSTANT_MESSAGE = "/instantmessage/";
		public static final String ADDRESSBOOK = "/addressbook/";
		public static final String DIRECTORY = "/directory";
		public static final String CALL_ME = "/callMe";
	}

	/**
	 * Each topic name is associated with different type of operational category
	 */
	public static class TopicName {

		/**
		 * Plain string names for the topics; matching elsewhere is by exact, case-sensitive text.
		 */
		public static final String SPIDR_CALL = "spidr_call";
		public static final String SPIDR_IM = "spidr_im";
		public static final String SPIDR_PUSH_NOTIFICATION = "spidr_push_notification";
		public static final String SPIDR_ADDRESSBOOK = "spidr_addressbook";
		public static final String SPIDR_PRESENCE = "spidr_presence";
		public static final String APPLICATION = "application";
		public static final String REGISTERATION = "registration";

	}

	/**
	 * Private and empty, so the class exists only as a namespace for its static members.
	 */
	private ImplementationConstants() {
	}

	/**
	 * Both paths end with "/", so a user or anonymous identifier can be appended without a
	 * separator, for example REST_SERVICE_BASE + "someUser" + UrlSuffix.SUBSCRIPTION giving
	 * "/rest/version/1/user/someUser/subscription".
	 */
	public static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	public static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

}
