package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * An interface for all type of conversations
 *
 */
public interface IKandyConversation {

	/**
	 * Get the {@link KandyRecord} of this conversation
	 * 
	 * @return a {@link KandyRecord} of this conversation
	 */
	public KandyRecord getConversationKandyRecord();

	/**
	 * Get the {@link KandyConversationType} type of this conversation (Single/Group)
	 * 
	 * @return {@link KandyConversationType} of this conversation (Single/Group)
	 */
	public KandyConversationType getConversationType();

}
