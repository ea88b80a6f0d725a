/*
 * Call event typed as answered from another device; its fields come from the inherited JSON
 * parsing.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.eventhandling.EventType;

public class KandyAnsweredByAnotherDeviceCallMessage extends KandyCallEvent {

    public EventType getEventType() {
        return EventType.CALL_ANSWERED_FROM_OTHER_DEVICE;
    }
}
