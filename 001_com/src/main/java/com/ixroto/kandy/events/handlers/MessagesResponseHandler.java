package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.util.ResponseError;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessagesResponseHandler extends BaseEventsHandler {

    private static final String TAG5 = MessagesResponseHandler.class.getSimpleName();

    /**
     * Stays false when built with the listener-only constructor.
     */
    protected boolean isOutgoing = false;

    /**
     * ctor. Creates a new handler instance.
     *
     * @param listener The callback listener for request result handling.
     */
    public MessagesResponseHandler(MessagesListener listener) {
        super(listener);
    }

    /**
     * ctor. Creates a new handler instance reporting to a messages listener.
     *
     * @param outgoing True if message was sent by this client else false.
     * @param listener The callback listener for request result handling.
     */
    public MessagesResponseHandler(boolean outgoing, MessagesListener listener) {
        super(listener);
        // Passed to the message factory for every parsed message of this response.
        isOutgoing = outgoing;
    }

    /**
     * ctor. Creates a new handler instance reporting to a conversations and messages listener.
     *
     * @param outgoing True if message was sent by this client else false.
     * @param listener The callback listener for request result handling.
     */
    protected MessagesResponseHandler(boolean outgoing, ConversationsAndMessagesListener listener) {
        super(listener);
        isOutgoing = outgoing;
    }

    @Override
    public void parseResponse2(JSONObject result) {
        // A null result is rejected before parsing, so parseMessages does not report a second
        // failure for it.
        if (result == null) {
            KandyLog.d(TAG5, "parseResponse result is null");
            notifyFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return;
        }
        ArrayList<IKandyEvent> messages = parseMessages(isOutgoing, result);
        // Parsed even when messages failed, but only used on success.
        boolean endOfMessages = parseEndOfEvents(result);
        if (messages == null) {
            KandyLog.d(TAG5, "parseResponse failed to get messages array");
            notifyFailure(ResponseError.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG5 + " failed to get messages array");
        } else {
            ((MessagesListener)listener).onMessages(endOfMessages, messages);
        }
    }
}
