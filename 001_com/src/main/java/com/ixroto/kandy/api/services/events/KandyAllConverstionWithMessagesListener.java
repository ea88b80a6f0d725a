package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * An abstract response listener for KandyConversationsWithMessages
 *
 */
public abstract class KandyAllConverstionWithMessagesListener extends KandyBaseResponseListener {

	/**
	 * Called if the response is successful.
     *
     * @param hasMore if <code>true</code> there are more conversations
     *
	 * @param sumOfConversation
	 *            the sum of the conversations
	 * @param conversationList
	 *            the conversations
	 */
	public abstract void onResponseSucceded(boolean hasMore,IKandySumOfConversation sumOfConversation, ArrayList<IKandyConversation> conversationList);
}
