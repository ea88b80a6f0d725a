/*
 * Turns a response carrying messages, conversations and counts into one onConversationsReceived
 * call, or into a failure notification when any of those parts is missing.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.ResponseErrorCode;
import com.ixroto.kandy.privateconversation.ConversationSummary;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handler for receiving data for  get all conversations with messages
 */
public final class AllConversationsWithMessagesHandler extends PendingEventsHandler {

    private final static String TAG = "KandyAllConverstionWithMessagesHandler";

	/**
	 * Goes through the protected PendingEventsHandler constructor, which sets ordered to true, so
	 * parseMessages builds events in ordered mode. The cast before onConversationsReceived relies
	 * on this constructor accepting only ConversationsListenerBase.
	 */
	public AllConversationsWithMessagesHandler(ConversationsListenerBase listener) {
		super(listener);
	}

	@Override
	public final void parseResponse2(JSONObject result) {
		ArrayList<IKandyEvent> messages = null;
		boolean moreItems = false;
        ConversationSummary sumOfResp = null;
		// Checking for null first keeps each parse helper below from reporting its own
		// empty-response failure.
		if (result == null) {
			KandyLog.d(TAG, "parseResponse result is null");
			notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(),
					"KandyChatPendingMsgHandler empty response");
			return;
        }
        //parse messages
        messages = parseMessages(ordered, result);
        //parse end of events
        moreItems = parseEndOfEvents(result);
        //parse conversations
        ArrayList<IKandyConversation> conversations = parseConversations(result);
        //parse number of all conversations
        sumOfResp = parseSumOfConversation(result);
        //if no conversations or no messages exit
        if(messages == null || conversations == null || sumOfResp == null){
            // sumOfResp is null only for a null result, so with a non-null result this branch is
            // reached through an absent or unreadable messages array, a message without
            // messageType, or a missing conversations key.
            KandyLog.d(TAG, "parseResponse failed to get messages array or conversations array");
            notifyFailure(ResponseErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    "KandyAllConverstionWithMessagesHandler failed to get messages array or conversations array");
			return;
        }
        ((ConversationsListenerBase) listener).onConversationsReceived(moreItems, messages, sumOfResp, conversations);
	}
}
