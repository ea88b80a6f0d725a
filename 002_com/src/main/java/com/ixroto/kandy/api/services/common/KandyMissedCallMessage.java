/*
 * Call event whose type is a missed call; parsing is inherited.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.impl.EventType;

public class KandyMissedCallMessage extends KandyCallEvent{

	@Override
	public EventType getEventType() {
		return EventType.MISSED_CALL;
	}

}
