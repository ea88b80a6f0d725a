package com.ixroto.mobile.api.utilities;

import java.io.File;

public final class Constants {

	private Constants() {

	}

	/**
	 * Services which can be subscribed by user to be notified about the event occurred to them.
	 *
	 */
	public static enum SubscribeServices {
		/**
		 * toString returns the listed string, not the constant name; for example Call gives "call"
		 * and CallMe gives "callMe".
		 */
		IM("IM"), Presence("Presence"), Call("call"), CallMe("callMe");

		private String stringValue;

		SubscribeServices(String toString) {
			stringValue = toString;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	/**
	 * Registration states of the user application with the network.
	 *
	 */
	public static enum RegistrationStates {

		/**
		 * The two request-sent states cover the time a register or deregister request is pending.
		 */
		DEREGISTERED, REGISTERED, REGISTER_REQUEST_SENT, DEREGISTER_REQUEST_SENT
	};

	/**
	 * The Presence States that a user can be in.
	 *
	 */
	public enum PresenceStates {

        /**
         * Each state maps to an open or closed status plus an activity. Several share a pair, for
         * example CONNECTED and ACTIVE both give open/unknown, so the pair alone cannot identify
         * the state.
         */
        CONNECTED("open", "unknown"),
		AWAY("open", "away"),
		OUT_TO_LUNCH("open", "lunch"),
		BE_RIGHT_BACK("open", "other"),
		ON_THE_PHONE("open", "on_the_phone"),
		ACTIVE("open", "unknown"),
        CONNECTED_NOTE("open", "other"),

        UNAVAILABLE("closed", "unknown"),
		BUSY("closed", "busy"),
		ON_VACATION("closed", "vacation"),
		INACTIVE("closed", "unknown"),
		PENDING("closed", "unknown"),
		OFFLINE("closed", "unknown"),
        UNAVAILABLE_NOTE("closed", "other");


        private String status;
		private String activity;
        /**
         * The note is mutable on a shared enum constant: setNote on BUSY changes the note every
         * holder of BUSY sees, on every thread.
         */
        private String note;

        PresenceStates(String status, String activity) {
            this.status = status;
            this.activity = activity;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getStatus() {
            return this.status;
        }

		public String getActivity() {
			return this.activity;
		}

        public String getNote() {
            return this.note;
        }
    }

	/**
	 * Address book search type mention the kind of address book search.
	 *
	 */
	public static enum AddressBookSearchType {
		/**
		 * The numeric codes are kept as strings; SEARCHTYPE_NAME.getValue() returns "3".
		 */
		SEARCHTYPE_FIRSTNAME(1), SEARCHTYPE_LASTNAME(2), SEARCHTYPE_NAME(3), SEARCHTYPE_PHONENUMBER(
				4), SEARCHTYPE_USERNAME(5);

		private final String value;

		private AddressBookSearchType(int newValue) {
			value = Integer.toString(newValue);
		}

		public String getValue() {
			return value;
		}
	};



	/**
	 * Call types that can be used in call logs to identify what kind of call
	 * was made.
	 *
	 */
	public static enum CallTypes {
		CALLTYPES_INCOMING, CALLTYPES_MISSED, CALLTYPES_OUTGOING
	};

	/**
	 * Specify for which audio output the audio routing selection needs to be
	 * set
	 */
	public static enum AudioOutRoute {
		AR_HEADPHONE, AR_SPEAKER
	}

    public static enum LoginType {
        ANONYMOUS, NORMAL
    }

    /**
     * Events of the SDK such as moving to background or foreground and releasing the camera
     *
     */
    public static enum SDKEvents {
        EVENT_BACKGROUND,
        EVENT_FOREGROUND,
        EVENT_RELEASE_CAMERA
    }

    /**
     * Used to differentiate error codes between all kind of failures that can happen within the APIs.
     *
     */
	public static class ErrorCodes {
		/**
		 * Codes run from 1 to 14 with no gaps; MobileError carries them as plain ints.
		 */
		public static final int AUTHENTICATION_FAILURE = 1;
		public static final int AUTHORIZATION_FAILURE = 2;
		public static final int BAD_REQUEST_FAILURE = 3;
		public static final int INTERNAL_SERVER_FAILURE = 4;
		public static final int NOT_ALLOWED_METHOD_FAILURE = 5;
		public static final int VALIDITY_FAILURE = 6;
		public static final int SYSTEM_FAILURE = 7;
		public static final int PROCESS_FAILURE = 8;
		public static final int SECURITY_FAILURE = 9;
		public static final int MESSAGE_PARSE_FAILURE = 10;
		public static final int NULL_POINTER_FAILURE = 11;
		public static final int NETWORK_FAILURE = 12;
        public static final int WEBRTC_FAILURE = 13;
		public static final int REMOTE_SERVER_BUSY = 14;

	}

    /**
     * Class used to save the information required to connect to the server encrypted with
     * certificate
     *
     */
	public static class CertificateValues {
		/**
		 * Public mutable fields filled by Configuration.setCertificateDetails; passwords are held
		 * as plain strings.
		 */
		public String STORE_TYPE;
		public File KEY_STORE_FILE;
		public String STORE_PASSWORD;
		public String KEY_PASSWORD;
	}
	
	/**
     * Notification type mention the Notification approach used for the subscription.
     *
     */
	public static enum NotificationType {
		WebSocket,LongPolling
	};
	
	public enum NetworkType {
		NETWORK_WIFI, NETWORK_WAN, NETWORK_NOCONNECTION
	};

    public enum NetworkSubType {
        /**
         * Current network is 1xRTT
         */
        NETWORK_SUBTYPE_1xRTT,
        /**
         * Current network is CDMA: Either IS95A or IS95B
         */
        NETWORK_SUBTYPE_CDMA,
        /**
         * Current network is EDGE
         */
        NETWORK_SUBTYPE_EDGE,
        /**
         * Current network is EVDO revision 0
         */
        NETWORK_SUBTYPE_EVDO_0,
        /**
         * Current network is EVDO revision A
         */
        NETWORK_SUBTYPE_EVDO_A,
        /**
         * Current network is GPRS
         */
        NETWORK_SUBTYPE_GPRS,
        /**
         * Current network is HSDPA
         */
        NETWORK_SUBTYPE_HSDPA,
        /**
         * Current network is HSPA
         */
        NETWORK_SUBTYPE_HSPA,
        /**
         * Current network is HSUPA
         */
        NETWORK_SUBTYPE_HSUPA,
        /**
         * Current network is UMTS
         */
        NETWORK_SUBTYPE_UMTS,
        /**
         * Current network is eHRPD
         */
        NETWORK_SUBTYPE_EHRPD,
        /**
         * Current network is EVDO revision B
         */
        NETWORK_SUBTYPE_EVDO_B,
        /**
         * Current network is HSPA+
         */
        NETWORK_SUBTYPE_HSPAP,
        /**
         * Current network is iDen
         */
        NETWORK_SUBTYPE_IDEN,
        /**
         * Current network is LTE
         */
        NETWORK_SUBTYPE_LTE,
        /**
         * Current network is Unknown
         */
        NETWORK_SUBTYPE_UNKNOWN;

    };

    /**
     * Set the log level that should be printed
     *
     */
    public static enum LogLevel {
        /**
         * Listed from ERROR to TRACE.
         */
        ERROR, WARNING, INFO, TRACE
    };
}
