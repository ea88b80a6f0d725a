/*
 * Names the actions tagged on analytics reports, grouped by source: push, injected, Spidr, call
 * and connectivity events. fromPushEvent turns a received event into one of the push or wakeup
 * actions by its EventType. It returns UNKNOWN for every other event.
 */
package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.events.api.PrivateItemType;
import com.ixroto.kandy.privateconversation.PrivateEvent;

public enum ClientAction {

	/**
	 * Default result of fromPushEvent when no mapping applies.
	 */
	UNKNOWN,

	// push events
	INCOMING_CALL_PUSH, ANSWERED_CALL_PUSH, MISSED_CALL_PUSH,

	// Injected events
	INJECT_INCOMING_CALL,

	// Spidr events
	SPIDR_REGISTER_REQUEST, SPIDR_REGISTER_SUCCESS, SPIDR_REGISTER_FAIL, SPIDR_REGISTERED, SPIDR_DEREGISTERED, SPIDR_CONNECTED, SPIDR_DISCONNECTED,

	// Call events
	INCOMING_CALL, OUTGOING_CALL_CREATE, OUTGOING_CALL_CREATED, OUTGOING_CALL_FAIL, ESTABLISH_AUDIO_CALL, ESTABLISH_AUDIO_ONLY_CALL, ESTABLISH_VIDEO_CALL, ESTABLISH_CALL_SUCCESS, ESTABLISH_CALL_FAIL, ACCEPT_CALL, ACCEPT_CALL_SUCCESS, ACCEPT_CALL_FAIL, IGNORE_CALL, IGNORE_CALL_SUCCESS, IGNORE_CALL_FAIL, CALL_STATE_CHANGED, CALL_SEND_WAKEUP_MESSAGE, CALL_RECEIVE_WAKEUP_MESSAGE,
	
	//Connectivity events 
	KANDY_CONNECT_REQUEST,KANDY_DISCONNECT_REQUEST,KANDY_CONNECTED,KANDY_DISCONNECTED,KANDY_CONNECTION_FAIL,KANDY_INITIALIZE,

	// Call events
	REJECT_CALL, REJECT_CALL_SUCCESS, REJECT_CALL_FAIL, HANGUP_CALL, HOLD_CALL, HOLD_CALL_FAIL, HOLD_CALL_SUCCESS, UNHOLD_CALL, UNHOLD_CALL_FAIL, UNHOLD_CALL_SUCCESS, SEND_DTMF, START_VIDEO, START_VIDEO_SUCCESS, START_VIDEO_FAIL, STOP_VIDEO, STOP_VIDEO_SUCCESS, STOP_VIDEO_FAIL, TRANSFER_CALL, TRANSFER_CALL_SUCCESS, TRANSFER_CALL_FAIL, MEDIA_ATTRIBUTES_CHANGED, MUTE, MUTE_FAIL, MUTE_SUCCESS, UNMUTE, UNMUTE_FAIL, UNMUTE_SUCCESS, SDK_DETAILED_INFO, CALL_STATISTICS;

	public static ClientAction fromPushEvent(IKandyEvent event) {
		
		// Starting from UNKNOWN means unhandled types and non-wakeup private items both come back
		// as UNKNOWN.
		ClientAction action=UNKNOWN;
		EventType type=event.getEventType();
		
		switch (type) {
		case CALL_ANSWERED_FROM_OTHER_DEVICE:
			action=ANSWERED_CALL_PUSH;
			break;
		case MISSED_CALL:
			action=MISSED_CALL_PUSH;
			break;
		case INCOMING_CALL:
			action=INCOMING_CALL_PUSH;
			break;
		// A PRIVATE event is cast to PrivateEvent so its item type and direction can be read.
		case PRIVATE:
			PrivateEvent privateEvent = (PrivateEvent) event;
			// Only WAKEUP items map. For example, an outgoing wakeup gives
			// CALL_SEND_WAKEUP_MESSAGE, and an incoming one gives CALL_RECEIVE_WAKEUP_MESSAGE.
			if (privateEvent.getItem().getPrivateItemType() == PrivateItemType.WAKEUP) {
				if (privateEvent.isIncoming()) {
					action=CALL_RECEIVE_WAKEUP_MESSAGE;
				} else {
					action=CALL_SEND_WAKEUP_MESSAGE;
				}
			} else {
				KandyLog.d("KandyAnalyticsClientAction", "received UNKNOWN private event, won't report it");
			}
			break;
		// Any other event type is logged as a warning and left as UNKNOWN.
		default:
			KandyLog.w("KandyAnalyticsClientAction", "report: pushEvent: " +
					event +
					" won't report this push");
			break;
		}
		return action;
	}

}
