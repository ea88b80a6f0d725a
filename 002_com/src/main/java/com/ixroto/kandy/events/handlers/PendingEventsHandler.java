/*
 * Turns a pending-events response into one onEventsReceived call with the end_of_events flag and
 * the timestamp-sorted events, or into a failure notification when no message list could be read.
 */
package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.ResponseErrorCode;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Response Handler for for pending Kandy messages
 */
public class PendingEventsHandler extends BaseEventsHandler {
    /**
     * Passed to PushEventFactory.createEvent for every message. It stays false only with the
     * single-argument constructor.
     */
    protected boolean ordered = false;

    public PendingEventsHandler(PendingEventsListenerBase l ) {
        super(l);
    }

    /**
     * The value of variant is never read; choosing this overload only sets ordered to true.
     */
    public PendingEventsHandler(PendingEventsListenerBase l, byte variant) {
        super(l);
        this.ordered = true;
    }

    protected PendingEventsHandler(ConversationsListenerBase l) {
        super(l);
        this.ordered = true;
    }

    @Override
	public void parseResponse2(JSONObject result) {
		ArrayList<IKandyEvent> messages = null;
		boolean endOfEvents = false;
		if (result == null) {
			KandyLog.d("KandyPendingEventsHandler", "parseResponse result is null");
			notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(),
					"KandyChatPendingMsgHandler empty response");

			return;
		}
		messages = parseMessages(ordered, result);
		endOfEvents = parseEndOfEvents(result);
		// A null list means parseMessages has already reported a failure, so a second one follows.
		if (messages == null) {
			KandyLog.d("KandyPendingEventsHandler", "parseResponse failed to get messages array");
			notifyFailure(ResponseErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
					"KandyPendingEventsHandler failed to get messages array");
			return;
		}

    	((PendingEventsListenerBase)listener).onEventsReceived(endOfEvents, messages);
    }
}
