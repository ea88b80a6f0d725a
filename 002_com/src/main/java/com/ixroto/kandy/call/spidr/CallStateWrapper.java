/*
 * Translates a SPiDR call state into the matching KandyCallState through one switch, and logs any
 * state that has no case.
 */
package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.CallState;

public final class CallStateWrapper {
	public static final KandyCallState convertState(
			final CallState.Type callState) {
		final KandyCallState ret;

		// A null callState throws NullPointerException here, as Java does for any switch on a null
		// enum.
		switch (callState) {
		case INITIAL:
			ret = KandyCallState.INITIAL;
			break;
		case DIALING:
			ret = KandyCallState.DIALING;
			break;
		case RINGING:
			ret = KandyCallState.RINGING;
			break;
		case ANSWERING:
			ret = KandyCallState.ANSWERING;
			break;
		// IN_CALL and JOINING fall through to the same branch, so both report TALKING.
		case IN_CALL:
		case JOINING:
			ret = KandyCallState.TALKING;
			break;
		case ENDED:
			ret = KandyCallState.TERMINATED;
			break;
		case SESSION_PROGRESS:
			ret = KandyCallState.SESSION_PROGRESS;
			break;
		case ON_DOUBLE_HOLD:
			ret = KandyCallState.ON_DOUBLE_HOLD;
			break;
		case REMOTELY_HELD:
			ret = KandyCallState.REMOTELY_HELD;
			break;
		case ON_HOLD:
			ret = KandyCallState.ON_HOLD;
			break;
		// Any state without a case above is logged with its name and mapped to UNKNOWN instead of
		// failing.
		default:
			KandyLog.e("SpidrCallStateWrapper",
					"getState: default: UNKNOWN spidr state: " + callState);
			ret = KandyCallState.UNKNOWN;
			break;
		}

		return ret;
	}
}
