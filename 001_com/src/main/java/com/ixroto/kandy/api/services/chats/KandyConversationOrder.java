package com.ixroto.kandy.api.services.chats;

/**
 * An enum denoting the order of records to return.
 *
 */
public enum KandyConversationOrder {
	/**
	 * Messages are returned in reverse chronological order (most recent first)
	 */
	BACKWORD,
	/**
	 * Messages are returned in chronological order (oldest first)
	 */
	FORWARD
}
