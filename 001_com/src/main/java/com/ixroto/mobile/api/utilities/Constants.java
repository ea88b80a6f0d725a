/*
 * Collects the enums and small holder classes used across the SDK for registration, login,
 * subscriptions, presence, address book search, errors, call history, SDK events, certificates,
 * notification transport, logging and change listeners. Several enums carry a string that toString
 * or a getter returns in place of the constant name. Configuration stores CertificateValues,
 * NotificationType and LogLevel values in its settings.
 */
package com.ixroto.mobile.api.utilities;

import java.io.File;

/*
 * This class contains all the constants used in the application
 */
public final class Constants {
	
	public enum RegistrationStates {
		DEREGISTERED,
		REGISTERED,
		REGISTER_REQUEST_SENT,
		DEREGISTER_REQUEST_SENT
	}
	
	public enum LoginType {
		ANONYMOUS,
		NORMAL
	}
	
	/**
	 * toString returns the stored text rather than the constant name, so Call prints "call" and
	 * CallMe prints "callMe", while IM and Presence print their own names.
	 */
	public enum SubscribeServices {
		IM("IM"),
		Presence("Presence"),
		Call("call"),
		CallMe("callMe");		
		
		private String stringValue;
		
		SubscribeServices(String val) {
			stringValue = val;
		}
		
		public String toString() {
			return stringValue;
		}
	}
	
	public enum SupportedCallFeatures {
		EARLY_MEDIA("earlymedia");
		
		private String stringValue;
		
		SupportedCallFeatures(String val) {
			stringValue = val;
		}
		
		public String toString() {
			return stringValue;
		}
	}
	
	/**
	 * Each state pairs a status of "open" or "closed" with an activity, and every activity used
	 * appears under both statuses, e.g. AWAY is open/away and AWAY_OFFLINE is closed/away.
	 */
	public enum PresenceStates {
		CONNECTED ("open", "unknown"),
		AWAY ("open", "away"),
		OUT_TO_LUNCH ("open", "lunch"),
		ON_VACATION_ONLINE ("open", "vacation"),
		BUSY_ONLINE ("open", "busy"),
		ON_THE_PHONE ("open", "on_the_phone"),
		UNAVAILABLE ("closed", "unknown"),
		BUSY ("closed", "busy"),
		ON_VACATION ("closed", "vacation"),
		OUT_TO_LUNCH_OFFLINE ("closed", "lunch"),
		ON_THE_PHONE_OFFLINE ("closed", "on_the_phone"),
		AWAY_OFFLINE ("closed", "away");
		
		private String status;
		private String activity;
		private String note;
		
		PresenceStates(String status, String activity) {
			this.status = status;
			this.activity = activity;
		}
		
		/**
		 * Enum constants are single shared instances, so a note set here is seen by every user of
		 * that state until it is set again.
		 */
		public void setNote(String note) {
			this.note = note;
		}
		public String getStatus() {
			return status;
		}
		public String getActivity() {
			return activity;
		}
		public String getNote() {
			return note;
		}
	}
	
	/**
	 * Each search type maps to a digit in string form, e.g. SEARCHTYPE_USERNAME gives "5".
	 */
	public enum AddressBookSearchType {
		SEARCHTYPE_FIRSTNAME ("1"),
		SEARCHTYPE_LASTNAME ("2"),
		SEARCHTYPE_NAME ("3"),
		SEARCHTYPE_PHONENUMBER ("4"),
		SEARCHTYPE_USERNAME ("5");
		
		private final String value;
		
		private AddressBookSearchType(final String newValue) {
            value = newValue;
        }
		
		public String getValue() {
			return value;
		}
	}	

	/**
	 * Error codes utilized Framework wide
	 */
	public static class ErrorCodes {
		/**
		 * Codes 4001 to 4015 form one consecutive run; the codes further down sit outside that
		 * range.
		 */
		public static final int AUTHENTICATION_FAILURE = 4001;
		public static final int AUTHORIZATION_FAILURE = 4002;
		public static final int BAD_REQUEST_FAILURE = 4003;
		public static final int INTERNAL_SERVER_FAILURE = 4004;
		public static final int NOT_ALLOWED_METHOD_FAILURE = 4005;
		public static final int VALIDITY_FAILURE = 4006;
		public static final int SYSTEM_FAILURE = 4007;
		public static final int PROCESS_FAILURE = 4008;
		public static final int SECURITY_FAILURE = 4009;
		public static final int MESSAGE_PARSE_FAILURE = 4010;
		public static final int NULL_POINTER_FAILURE = 4011;
		public static final int NETWORK_FAILURE = 4012;
		public static final int WEBRTC_FAILURE = 4013;
		public static final int REMOTE_SERVER_BUSY = 4014;
		public static final int SESSION_FAILED = 4015;
		
		public static final int AUDIO_ROUTER_NOT_FUNCTIONAL = 16;
		public static final int AUDIO_ROUTER_ERROR = 17;
		
		public static final int REQUEST_PENDING = 491;
		public static final int ERROR_LOCAL_OFFER_IN_PROGRESS = 10;
	}
	
	public enum CallTypes {
		CALLTYPES_INCOMING,
		CALLTYPES_MISSED,
		CALLTYPES_OUTGOING
	}	
	
	public enum SDKEvents {
		EVENT_BACKGROUND,
		EVENT_FOREGROUND,
		EVENT_RELEASE_CAMERA,	
	}
	
	/**
	 * Fields are public and mutable; Configuration.setCertificateDetails builds a new instance and
	 * fills all four.
	 */
	public static class CertificateValues {
		  	public String STORE_TYPE;
		  	public File KEY_STORE_FILE;
		  	public String STORE_PASSWORD;
		  	public String KEY_PASSWORD;
		  }
	
	/**
	 * Chosen through Configuration.setNotificationType.
	 */
	public enum NotificationType{
		WebSocket, 
		LongPolling
	}
	
	/**
	 * Chosen through Configuration.setLogLevel.
	 */
	public enum LogLevel {
		ERROR,
		WARNING,
		INFO,
		TRACE,
		TRACE_WEBRTC
	}
	
	/**
	 * toString gives the camel-case key, e.g. CALLER_ADDRESS prints "callerAddress".
	 */
	public enum ChangeListenerKey {
		CALLER_ADDRESS		("callerAddress"),
		CALLEE_ADDRESS		("calleeAddress");
		
		private String stringValue;
		
		ChangeListenerKey(String val) {
			stringValue = val;
		}
		
		public String toString() {
			return stringValue;
		}
	}
	
	
	
	/**
	 * The private constructor stops instances from being created; members are used only through
	 * the class.
	 */
	private Constants() {
		
	}
}
