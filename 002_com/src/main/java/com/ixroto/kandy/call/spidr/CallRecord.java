/*
 * Wraps a KandyRecord as a CallParticipant, passing it unchanged to the superclass constructor.
 */
package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.services.calls.core.CallParticipant;

public final class CallRecord extends CallParticipant {

	public CallRecord(final KandyRecord participant) {
		super(participant);
	}
}
