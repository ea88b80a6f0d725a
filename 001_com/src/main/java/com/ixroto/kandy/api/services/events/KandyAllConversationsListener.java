package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * An abstract response listener for KandyAllConversation
 *
 *
 */
public abstract class KandyAllConversationsListener extends KandyBaseResponseListener {

	/**
	 * Called if the response is successful.
	 *
	 * @param sumOfConversation
	 *            the sum of the conversations
	 * @param conversationList
	 *            the conversations
	 */
	public abstract void onResponseSucceded(IKandySumOfConversation sumOfConversation,
			ArrayList<IKandyConversation> conversationList);
}
