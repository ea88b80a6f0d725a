/*
 * Turns a fetch-all-conversations response into IKandyConversation objects plus a conversation
 * summary. It reports them to a KandyAllConversationsListener, or reports a failure when the
 * conversations list cannot be built.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.privateconversation.ConversationSummary;
import com.ixroto.kandy.chat.util.ResponseError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationsResponseHandler extends BaseEventsHandler {

    private static final String TAG4 = ConversationsResponseHandler.class.getSimpleName();

    public ConversationsResponseHandler(KandyAllConversationsListener listener) {
        super(listener);
    }

    @Override
    public void parseResponse2(JSONObject result) {
        // Null when result is null or has no conversations key. Entries lacking conversation_type,
        // or rejected by the KandyRecord constructor, are skipped without failing the call.
        ArrayList<IKandyConversation> conversations = parseConversations(result);
        ConversationSummary conversationSummary = parseSumOfConversation(result);
        // Only the conversations list decides success; the summary is passed on as returned.
        if (conversations == null) {
            KandyLog.d(TAG4, "parseResponse failed to get converstion array");
            notifyFailure(ResponseError.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    TAG4 + " failed to get conversations array");
        } else {
            ((KandyAllConversationsListener)listener).onResponseSucceded(conversationSummary, conversations);
        }
    }
}
