/*
 * Turns a conversations response into one KandyAllConversationsListener.onResponseSucceded call
 * with the summary counts and the parsed conversations, or into a failure notification when the
 * conversation list is absent.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.ResponseErrorCode;
import com.ixroto.kandy.privateconversation.ConversationSummary;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AllConversationsHandler extends BaseEventsHandler {

	private static final String TAG = "KandyAllConversationsHandler";

	public AllConversationsHandler(KandyAllConversationsListener listener) {
		super(listener);
	}

	@Override
	public final void parseResponse2(JSONObject result) {
        // The summary is left unchecked because it is null only for a null result, which also
        // makes the conversations list null and ends the method below.
        ConversationSummary sumOfResp = null;
        //parse conversations
        ArrayList<IKandyConversation> conversations = parseConversations(result);
        //parse number of all conversations
        sumOfResp = parseSumOfConversation(result);
        //if no conversations exit
        if(conversations == null){
            // parseConversations has already reported its own failure in this case, so the
            // listener is told twice.
            KandyLog.d(TAG, "parseResponse failed to get converstion array");
            notifyFailure(ResponseErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    "KandyAllConversationsHandler failed to get conversations array");
			return;
        }
        ((KandyAllConversationsListener) listener).onResponseSucceded(sumOfResp, conversations);
	}
}
