package com.ixroto.kandy.api.services.calls;

/**
 * Numeric call termination reasons, each with a short description. The values have gaps: 13, 14,
 * 16, 17 and 28 have no constant.
 */
public enum KandyReducedCallTerminationReason {

	/**
	 * unknown error
	 */
	ctUnknownError(0, "Unknown Error"),

	/**
	 * User lost connection to server
	 */
	ctUserLostConnection(1, "User lost connection"),

	/**
	 * Call is invalid
	 */
	ctCallInvalid(2, "Call invalid"),

	/**
	 * Call was not established
	 */
	ctCallEstablishError(3, "Call establish error"),

	/**
	 * User is offline
	 */
	ctUserOffline(4, "User offline"),

	/**
	 * Call was hung up
	 */
	ctRemoteHangup(5, "Remote hangup"),

	/**
	 * Call was hung up
	 */
	ctSelfHangup(6, "Self hangup"),

	/**
	 * Call was rejected
	 */
	ctRejectedCall(7, "Rejected call"),

	/**
	 * Call was rejected because there was no answer and timeout expired
	 */
	ctUnansweredCall(8, "Unanswered call"),

	/**
	 * User has no enough credit for Fringout calls
	 */
	ctNoFringoutCredit(9, "No fringout credits"),

	/**
	 * User in active call
	 */
	ctUserInActiveCall(10, "User is in active call"),

	/**
	 * User shouldn't receive incoming call for certain time after enter to app, "No Room" will be returned in this case
	 */
	ctNoRoom(11, "No room"),

	/**
	 * User belongs to older version of fring client , that does not  support multi hosts.
	 */
	ctOldClient(12, "Old client"),

	/**
	 * Called party has a range that blocks this incoming call
	 */
	ctUserBlocked(15, "User blocked"),

	/**
	 * User has chosen to hangup current call in order to accept next
	 */
	crrHangupAddToCall(18, "Add to call"),

	/**
	 * Country not included in user subscription
	 */
	ctDestinationNotIncluded(19, "Country not included in subscription"),

	/**
	 * The destination object is not in your subscription but a purchaseble object
	 */
	ctPremiumDestination(20, "Premium destenation"),

	/**
	 * The originating user is not allowed to make a call
	 */
	ctUnallowedSource(21, "Unallowed source"),

	/**
	 * The number we are dialing to appears to be invalid
	 */
	stUnallowedDestinationNumber(22, "Destination not included"),

	/**
	 * User intentionally violates fring terms of service, e.g. sending spam
	 */
	ctUserPolicyViolation(23, "User policy violation"),

	/**
	 * User is not allowed to make a call because there is problem with his payment subscription
	 */
	stServiceDeniedDueToBillingIssues(24, "Service denied due to billing issues"),

	/**
	 * Call was transferred
	 */
	ctTransferHangup(25, "Call was transferred"),

	/**
	 * Call failed because the user is not registered in The Billing system
	 */
	stCallUserNotRegisterInBillingSystem(26, "User not registered in billing system"),

	/**
	 * The call attempt was rejected because the users location is unknown or blocked
	 */
	stCallUserLocationUnknown(27, "The call attempt was rejected because the users location is unknown or blocked"),

	/**
	 * User has exceeded the maximum number of concurrent calls allowed
	 */
	crrMaxConcurrentCalls(29, "max concurent calls");

	private long value;
	private String description;

	/**
	 * The description is what getDescription returns. toMessageResourceId does not use it.
	 */
	private KandyReducedCallTerminationReason(long value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Linear scan over values(). Any id without a constant, including the gaps such as 13 or 28,
	 * maps to ctUnknownError.
	 */
	public static KandyReducedCallTerminationReason fromLong(long id) {
		KandyReducedCallTerminationReason result = ctUnknownError;
		for (KandyReducedCallTerminationReason errorCode : KandyReducedCallTerminationReason.values()) {
			if (errorCode.toLong() == id) {
				result = errorCode;
				break;
			}
		}
		return result;
	}

	public long toLong() {
		return value;
	}


	/**
	 * Returns a format template, not a resource id. Every template holds exactly one %s and needs
	 * a single argument, for example String.format(msg, name). Reasons without their own template
	 * fall back to the generic "unable to connect" text.
	 */
	public String toMessageResourceId() {
		String msg;
		switch (this) {
			case ctOldClient:
				msg = "%s cannot receive your invitation because their version of fring does not support group calls";
				break;
			case ctNoRoom:
				msg = "%s cannot be invited to this call because the maximum number of participants has been reached";
				break;
			case ctUserOffline:
				msg = "%s is not online at the moment, please try again later";
				break;
			case ctUserInActiveCall:
				msg = "Your friend %s is in a call. Please try again later.";
				break;
			case ctUnansweredCall:
				msg = "Your friend %s did not respond to your invitation. You can try calling him later.";
				break;
			case ctRejectedCall:
				msg = "%s has rejected your invitation.";
				break;
			default:
				msg = "%s is unable to connect, please try again later.";
				break;
		}
		return msg;
	}


}
