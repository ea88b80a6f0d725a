/*
 * Call event whose type is a call answered on another device; parsing is inherited.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.core.impl.EventType;

public class KandyAnsweredByAnotherDeviceCallMessage extends KandyCallEvent {
	
	@Override
	public EventType getEventType() {
		return EventType.CALL_ANSWERED_FROM_OTHER_DEVICE;
	}
}
