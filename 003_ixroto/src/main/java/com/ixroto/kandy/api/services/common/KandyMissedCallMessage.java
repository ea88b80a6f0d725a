/*
 * A missed-call event that reuses all KandyCallEvent parsing and only reports MISSED_CALL.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.model.MessageType;

public class KandyMissedCallMessage extends KandyCallEvent {

	public MessageType getEventType() {
		return MessageType.MISSED_CALL;
	}

}
