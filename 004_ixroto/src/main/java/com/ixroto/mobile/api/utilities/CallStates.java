/*
 * States a call can be in, from INITIAL through ENDED and the failure outcomes.
 */
package com.ixroto.mobile.api.utilities;

public enum CallStates {

	INITIAL, IN_CALL, RINGING, ON_HOLD, REMOTELY_HELD, ON_DOUBLE_HOLD, JOINING, ENDED, DIALING, ANSWERING, NOT_AVAILABLE, IGNORED, REJECTED, CANCELLED, DECLINED, UNKNOWN
}
