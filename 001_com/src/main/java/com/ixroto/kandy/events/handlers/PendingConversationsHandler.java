/*
 * Parses one response into message events, an end-of-events flag, conversations and a summary, and
 * hands all four to a ConversationsAndMessagesListener in a single onResult call. It reuses the
 * inherited isOutgoing flag and parsing helpers. If the messages, the conversations or the summary
 * are missing, one failure is reported instead.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.privateconversation.ConversationSummary;
import com.ixroto.kandy.chat.util.ResponseError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Parses a response holding messages, conversations and a conversations summary.
 *
 */
public class PendingConversationsHandler extends MessagesResponseHandler {

    private static final String TAG6 = PendingConversationsHandler.class.getSimpleName();

    public PendingConversationsHandler(boolean outgoing, ConversationsAndMessagesListener listener) {
        super(outgoing, listener);
    }

    @Override
    public void parseResponse2(JSONObject result) {
        if (result == null) {
            KandyLog.d(TAG6, "parseResponse result is null");
            notifyFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return;
        }
        // Also stores server_timestamp in the auth manager when present. Null if the messages key
        // is missing, any message lacks messageType, or the array cannot be read.
        ArrayList<IKandyEvent> messages = parseMessages(isOutgoing, result);
        // False when end_of_events is absent or not a boolean.
        boolean endOfMessages = parseEndOfEvents(result);
        // Null when the conversations key is absent.
        ArrayList<IKandyConversation> conversations = parseConversations(result);
        ConversationSummary conversationSummary = parseSumOfConversation(result);
        if (messages == null || conversations == null || conversationSummary == null) {
            KandyLog.d(TAG6, "parseResponse failed to get messages array or conversations array");
            notifyFailure(ResponseError.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    TAG6 + " failed to get messages array or conversations array");
        } else {
            ((ConversationsAndMessagesListener)listener).onResult(endOfMessages, messages,
                    conversationSummary, conversations);
        }
    }
}
