/*
 * Turns a pending-messages JSON response into chat events. parseResponse validates the body,
 * stores the server timestamp as the last fetch time, and parses each entry of the messages array.
 * It then sorts the resulting events by timestamp with the inner comparator and hands them to the
 * listener passed to the constructor. Every failure reported along the way ends the call without
 * delivering any events.
 */
package com.ixroto.kandy.chats.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.JsonResponseHandler;
import com.ixroto.kandy.core.services.data.json.ResponseCode;
import com.ixroto.kandy.core.services.events.parser.KandyEventParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingMessagesHandler extends JsonResponseHandler {
	private static final String TAG = PendingMessagesHandler.class.getSimpleName();

    /**
     * Accepts only a ChatMessagesResponseListener; parseResponse later casts the inherited
     * responseListener to that type to deliver events.
     */
    public PendingMessagesHandler(ChatMessagesResponseListener responseListener) {
        super(responseListener);
    }
    /**
     * Parses the pending messages response: stores the server timestamp and delivers
     * the parsed events sorted by their timestamp.
     *
     * @param result the json object to be parsed
     */
    @Override
    public void parseResponse(JSONObject result) {
        // Check for failure in the body
        if (result == null || !result.has("messages")) {
            KandyLog.d(TAG, "parseResponse result is null");
            reportFailure(ResponseCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return;
        }

        //store last fetch time
        try {
            // A missing or non-numeric timestamp is only logged. The fetch time is stored before
            // the messages are parsed, so it is kept even if parsing later reports a failure.
            long timestamp = result.getLong("server_timestamp");
            KandyCore.getInstance().getJsonModule().setLastFetchTime(timestamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        //parse
        ArrayList<IKandyEvent> events = new ArrayList<>();
        JSONArray messagesListJSonArray = null;
        try {
            messagesListJSonArray = result.getJSONArray("messages");
        } catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get message array e=" + e);
            reportFailure(ResponseCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), "KandyChatPendingMsgHandler failed to get message array");
            return;
        }

        // An entry that is not a JSON object throws inside the try, and is logged and skipped; an
        // entry that parseEvent turns into null is dropped silently.
        for (int index = 0; index < messagesListJSonArray.length(); index++) {
            JSONObject message = null;
            try {
                message = messagesListJSonArray.getJSONObject(index);

                // a message without a type fails the whole response
                if (!message.has("messageType")) {
                    KandyLog.e(TAG, "parseResponse missing message type " + message);
                    // Events already collected from earlier entries are discarded, because the
                    // return skips delivery.
                    reportFailure(ResponseCode.EMPTY_RESPONSE.getCode(), "missing message type " + message);
                    return;
                }

                IKandyEvent event = KandyEventParser.parseEvent(message);
                if (event != null) {
                    events.add(event);
                }
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseResponse failed to parse message", e);
            }
        }

        // Sorts ascending by timestamp. Collections.sort is stable, so events with equal
        // timestamps keep their order from the messages array; for timestamps 30, 10, 20 the
        // listener gets 10, 20, 30.
        Collections.sort(events, new EventTimestampComparator());

        ((ChatMessagesResponseListener)this.responseListener).onEventsReceived(events);
    }

    /**
     * Raw Comparator: compare casts both arguments to IKandyEvent, so it only works on lists of
     * events.
     */
    public class EventTimestampComparator implements Comparator{

        public int compare(Object arg0, Object arg1) {
            return compareEvents((IKandyEvent)arg0,(IKandyEvent)arg1);
        }
        /**
         * Returns -1, 0 or 1; for timestamps 5 and 3 it returns 1, which places the event at 3
         * first.
         */
        public int compareEvents(IKandyEvent e1, IKandyEvent e2){
           // compared without subtraction, which could overflow an int
           return e1.getTimestamp() < e2.getTimestamp() ? -1 : (e1.getTimestamp() > e2.getTimestamp() ? 1 : 0);
		}

    }
}
