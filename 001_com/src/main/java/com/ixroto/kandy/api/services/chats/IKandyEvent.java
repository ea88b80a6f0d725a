package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.eventhandling.EventType;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import java.util.UUID;

/**
 * An abstraction of Kandy event that is received from Kandy server.
 * 
 */
public interface IKandyEvent extends JsonSerializable{
	
	/**
	 * Identifies this event; KandySMSMessage sends it under the UUID key.
	 */
	UUID getUUID();
	
	long getTimestamp();
	
	/**
	 * @return type of this event
	 */
	EventType getEventType();
	
	/**
	 * KandyChatMessage recomputes direction only when this is true; KandySMSMessage always returns
	 * false.
	 */
	boolean isHistoryEvent();

	/**
	 * The outcome is reported through the given listener.
	 */
	void markAsReceived(KandyResponseListener responseListener);

	/**
	 *
	 * @return the id of the current session
	 */
	String getSessionId();
}
