/*
 * Names the possible states of a call, including three hold variants and UNKNOWN.
 */
package com.ixroto.kandy.api.services.calls;

public enum KandyCallState {

	INITIAL,
	DIALING,
	SESSION_PROGRESS,
	RINGING,
	ANSWERING,
	TALKING,
	TERMINATED,
	ON_DOUBLE_HOLD,
	REMOTELY_HELD,
	ON_HOLD,
	UNKNOWN
}
