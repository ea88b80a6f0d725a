package com.ixroto.kandy.api.services.calls;

/**
 * This Enum lists all possible call termination reasons after the call is established.
 */
public enum KandyFullCallTerminationReason {
	/**
	 * Unknown reason.
	 */
	Unknown(0),

	/**
	 * The call has been terminated with local user hang up.
	 */
	SelfHangup(1),

	/**
	 * The call has terminated by the remote user.
	 */
	RemoteHangup(2),

	/**
	 * The call has been terminated with network error.
	 */
	NetworkError(3),

	/**
	 * There is an ongoing cellular call.
	 */
	OngoingGSMCall(4),

	/**
	 * There was an incoming cellular call during the Voice call.
	 */
	IncomingGSMCall(5),

	/**
	 * Pre dial initialization error.
	 */
	PreDialFailed(6),

	/**
	 * Opening UI screen error.
	 */
	UIInitFailed(7),

	/**
	 * Calls stack error occurs while dialing out.
	 */
	DialFailed(8),

	/**
	 * Call answering isn't finished with success.
	 */
	AnswerFailed(9),

	/**
	 * Exception not handled will oftencause the application to quit unexpectedly.
	 */
	UncaughtException(10),

	/**
	 * Not connected to the server resource. Will terminate any in or
	 * outgoing call while call is ongoing.
	 */
	NotConnected(11),

	/**
	 * Incoming call unknown host.
	 */
	IncomingCallUnknownHost(12),

	/**
	 * Local Application has exited.
	 */
	ApplicationExit(13),

	/**
	 * Device overloaded error.
	 */
	DeviceOverloaded(14),

	/**
	 * Camera error occurred.
	 */
	CameraError(15);

	/**
	 * Wire value of each reason. All values fall in 0..15, so each fits in one byte.
	 */
	private int mValue;

	KandyFullCallTerminationReason(int value) {
		mValue = value;
	}

	/**
	 * @param id the enum's id
	 * @return the values in {@link KandyFullCallTerminationReason} according to the byte value.
	 */
	public static KandyFullCallTerminationReason fromByte(byte id) {
		// Any id that matches no constant gives Unknown; for example, fromByte((byte) 42) returns
		// Unknown.
		KandyFullCallTerminationReason result = KandyFullCallTerminationReason.Unknown;
		for (KandyFullCallTerminationReason errorCode : KandyFullCallTerminationReason.values()) {
			// toByte keeps only the low 8 bits, so ids 0..15 compare equal to the signed byte
			// argument.
			if (errorCode.toByte() == id) {
				result = errorCode;
				break;
			}
		}
		return result;
	}

	/**
	 * @return the byte type of the variable
	 */
	public int toByte() {
		return (byte) (mValue & 0xFF);
	}

	/**
	 * @return the related message, or an empty string if there is none
	 */
	public static String getMessageResourceId(KandyFullCallTerminationReason reason) {
		// Only NetworkError, DeviceOverloaded and CameraError have a user-facing message. Every
		// other reason returns "". A null reason throws NullPointerException at the switch.
		String msg;
		switch (reason) {
			case NetworkError:
				msg = "We apologize, your call disconnected due to network issues.";
				break;
			case DeviceOverloaded:
				msg = "Device is overloaded, the call will be disconnected.";
				break;
			case CameraError:
				msg = "Ooopps, there was an error while establishing your call.";
				break;
			default:
				msg = "";
				break;
		}
		return msg;
	}

}
