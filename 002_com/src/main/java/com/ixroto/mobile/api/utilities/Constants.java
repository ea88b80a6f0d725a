package com.ixroto.mobile.api.utilities;

import java.io.File;

/**  Constants
 * A constant is a fixed-value variable that developers can utilize to simplify their code.
 */
public final class Constants {

	/**
	 * Holds only nested types and constants, so the private constructor keeps anyone from creating
	 * an instance.
	 */
	private Constants() {
	}

	/**
	 * Call Types 
	 * Represents call types
	 */
	public enum CallTypes {
		/** Incoming call type*/
		CALLTYPES_INCOMING,

		/** Call type missed*/
		CALLTYPES_MISSED,

		/** Call type outgoing*/
		CALLTYPES_OUTGOING,
	}

	/**
	 * log level. Logging configuration types
	 * Represents log level types
	 */
	public enum LogLevel {
		/** log error*/
		ERROR,

		/** log warning types*/
		WARNING,

		/** log info types*/
		INFO,

		/** log trace types. If log level is set to TRACE then REST requests 
		 * with payload are logged.
		 */
		TRACE,

		/** log WebRTC. Use log type to track the WebRTC requests and response
		 * only for troubleshooting. Do not set the log mode as TRACE_WEBRTC
		 * for production environment. 
		 */
		TRACE_WEBRTC, 

	}

	/**
	 * Address book search type 
	 * Represents following Address book Search types
	 */
	public enum AddressBookSearchType {
		/** FirstName search type */
		SEARCHTYPE_FIRSTNAME("1"),

		/** LastName search type */
		SEARCHTYPE_LASTNAME("2"),

		/** Name search type */
		SEARCHTYPE_NAME("3"),

		/** Phone search type */
		SEARCHTYPE_PHONENUMBER("4"),

		/** Username search type */
		SEARCHTYPE_USERNAME("5");

		/**
		 * Each constant carries its numeric search code as a string, "1" to "5"; getValue returns
		 * that code, not the constant name.
		 */
		private final String value;

		AddressBookSearchType(final String value) {
			this.value = value;
		}

		public final String getValue() {
			return value;
		}
	}

	/**
	 * Unique key 
	 * Change listener keys 
	 * Represents change Listener Unique keys
	 * */	
	public enum ChangeListenerKey {
		/** CALLER_ADDRESS*/
		CALLER_ADDRESS("callerAddress"),

		/** CALLEE_ADDRESS*/
		CALLEE_ADDRESS("calleeAddress");

		private String stringValue;

		ChangeListenerKey(String toString) {
			stringValue = toString;
		}

		/**
		 * String concatenation and String.valueOf yield the key, such as "callerAddress", so
		 * renaming a constant does not change the text it produces.
		 */
		@Override
		public final String toString() {
			return stringValue;
		}
	}

	/**
	 * SDKEvents 
	 * Represents SDK events types
	 */
	public enum SDKEvents {

		/** App goes to background mode */
		EVENT_BACKGROUND,

		/** App comes to foreground mode */
		EVENT_FOREGROUND,

		/** Release camera */
		EVENT_RELEASE_CAMERA,

	}

	/**
	 * Login types 
	 * Represents support for Normal and Anonymous user login type
	 */
	public enum LoginType {
		/** Anonymous login*/
		ANONYMOUS,

		/** Normal login*/
		NORMAL
	};

	/**
	 * Notification types
	 * Represents notification types
	 */
	public enum NotificationType {
		/** use notification type as webscoket */
		WebSocket,

		/** use notification type as longpolling from Web server*/
		LongPolling
	}

	/**
	 * Preferred Call features
	 * Represents preferred call features
	 */
	public enum SupportedCallFeatures{

		/** Early media feature */
		EARLY_MEDIA("earlymedia"),

		/** Call Ringing feedback */
		RINGING_FEEDBACK("RingingFeedback"),
		/**
		 * The lone semicolon ends the constant list so that fields and a constructor can follow;
		 * the trailing comma before it is legal.
		 */
		;

		private String stringValue;

		SupportedCallFeatures(String toString) {
			stringValue = toString;
		}

		/**
		 * The text differs from the constant name, for example "earlymedia" for EARLY_MEDIA, so
		 * compare with toString and not with name().
		 */
		@Override
		public final String toString() {
			return stringValue;
		}
	}


	/**
	 * Preferred Presence state
	 *  Represents preferred presence state.
	 */
	public enum PresenceStates {

		/** Connected */
		CONNECTED("open","unknown"),		
		/**
		 * Activities repeat under both statuses: the constants above use status "open" and the
		 * ones below "closed", each with the same set of activity values.
		 */
		AWAY("open","away"),		

		/** OutToLunch*/
		OUT_TO_LUNCH("open","lunch"),

		/** OnVacationOnline*/
		ON_VACATION_ONLINE("open","vacation"),			

		/** Busy*/
		BUSY_ONLINE("open","busy"),

		/** OnThePhone*/
		ON_THE_PHONE("open","on_the_phone"),

		/** BeRightBack, with a note*/
		BE_RIGHT_BACK("open","other"),


		/** Unavailable*/
		UNAVAILABLE("closed","unknown"),

		/** Busy*/
		BUSY("closed","busy"),

		/** OnVacation*/
		ON_VACATION("closed","vacation"),

		/** OutToLunch*/
		OUT_TO_LUNCH_OFFLINE("closed","lunch"),

		/** OnThePhone*/
		ON_THE_PHONE_OFFLINE("closed","on_the_phone"),

		/** Away*/
		AWAY_OFFLINE("closed","away"),

		/** Unavailable, with a note*/
		UNAVAILABLE_NOTE("closed","other")
		;

		private String status;
		private String activity;
		/**
		 * Not set by the constructor, so it starts as null until setNote is called.
		 */
		private String note;

		PresenceStates(String status,String activity) {
			this.status=status;
			this.activity=activity;
		}

		/**
		 * Enum constants are process-wide singletons, so a note set here is seen by every user of
		 * that constant until it is set again.
		 */
		public final void setNote(String note) {
			this.note=note;
		}

		public final String getStatus() {
			return this.status;
		}

		public final String getActivity() {
			return this.activity;
		}

		public final String getNote() {
			return this.note;
		}

	}

	/**
	 * Subscribe notification services
	 * Represents Subscribe notification Services
	 */
	public enum SubscribeServices{

		/**  IM*/
		IM("IM"),

		/**  Presence*/
		Presence("Presence"),

		/**  Call*/
		Call("call"), 

		/**  CallMe*/
		CallMe("callMe"),

		;

		private String stringValue;

		SubscribeServices(String toString) {
			stringValue = toString;
		}

		/**
		 * Yields the wire text, which differs in case from some constant names, for example "call"
		 * for Call.
		 */
		@Override
		public final String toString() {
			return stringValue;
		}
	}

	/**
	 * CertificateValues class
	 * Represents Certificate Values
	 */
	public static class CertificateValues {
		/** Key Password*/
		public String KEY_PASSWORD;
		/** STORE_PASSWORD*/
		public String STORE_PASSWORD;
		/** STORE_TYPE*/
		public String STORE_TYPE;
		/** KEY_STORE_FILE*/
		public File KEY_STORE_FILE;
	}

	/**
	 * Erro codes
	 * Represents following error codes
	 */
	public static class ErrorCodes {
		//errors defined for MSDK

		/** Authentication Failure */
		public static final int AUTHENTICATION_FAILURE = 4001;

		/** Authorization Failure */
		public static final int AUTHORIZATION_FAILURE = 4002;

		/** Bad Request Failure */
		public static final int BAD_REQUEST_FAILURE = 4003;

		/** Internal Server Failure */
		public static final int INTERNAL_SERVER_FAILURE = 4004;

		/** Not Allowed Method in Failure */
		public static final int NOT_ALLOWED_METHOD_FAILURE = 4005;

		/** Validity Failure */
		public static final int VALIDITY_FAILURE = 4006;

		/** System Failure */
		public static final int SYSTEM_FAILURE = 4007;

		/** Process Failure */
		public static final int PROCESS_FAILURE = 4008;	

		/** Security Failure */
		public static final int SECURITY_FAILURE = 4009;

		/** Message Parse Failure */
		public static final int MESSAGE_PARSE_FAILURE = 4010;

		/** NullPointer Failure */
		public static final int NULL_POINTER_FAILURE = 4011;

		/** Network Failure */
		public static final int NETWORK_FAILURE = 4012;

		/** WebRTC Failure */
		public static final int WEBRTC_FAILURE = 4013;

		/** Remote Server Busy */
		public static final int REMOTE_SERVER_BUSY = 4014;

		/** Session Failed */
		public static final int SESSION_FAILED = 4015;

		/** Invalid State */
		public static final int INVALID_STATE = 4016;

		/** Audio Router not functional */
		public static final int AUDIO_ROUTER_NOT_FUNCTIONAL = 16;

		/** Audio router error */
		public static final int AUDIO_ROUTER_ERROR = 17;

		/** Websocket timeout */
		public static final int WEBSOCKET_TIMEOUT = 4018;

		/** Request pending (Http 491 Status) */

		public static final int REQUEST_PENDING = 491;
		
		/**
		 * Lies outside the 4001 to 4018 range, as the audio router codes do; callers compare it by
		 * value against getErrorCode.
		 */
		public static final int ERROR_LOCAL_OFFER_IN_PROGRESS = 10;
		
	}

	/** Registration states of the registration service (com.ixroto.mobile.impl.services.registration). */
	public static enum RegistrationStates {
		DEREGISTERED, REGISTERED, REGISTER_REQUEST_SENT, DEREGISTER_REQUEST_SENT
	};

	public static enum AudioOutRoute {
		AR_HEADPHONE, AR_SPEAKER
	}

	public enum NetworkType {
		NETWORK_WIFI, NETWORK_WAN, NETWORK_NOCONNECTION
	};

	public enum NetworkSubType {
		NETWORK_SUBTYPE_1xRTT, NETWORK_SUBTYPE_CDMA, NETWORK_SUBTYPE_EDGE, NETWORK_SUBTYPE_EVDO_0, NETWORK_SUBTYPE_EVDO_A, NETWORK_SUBTYPE_GPRS, NETWORK_SUBTYPE_HSDPA, NETWORK_SUBTYPE_HSPA, NETWORK_SUBTYPE_HSUPA, NETWORK_SUBTYPE_UMTS, NETWORK_SUBTYPE_EHRPD, NETWORK_SUBTYPE_EVDO_B, NETWORK_SUBTYPE_HSPAP, NETWORK_SUBTYPE_IDEN, NETWORK_SUBTYPE_LTE, NETWORK_SUBTYPE_UNKNOWN
	}
}
