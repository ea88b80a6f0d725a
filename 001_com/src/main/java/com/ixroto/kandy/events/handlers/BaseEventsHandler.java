package com.ixroto.kandy.events.handlers;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyConversationType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.c.c.g.event.ConversationInfo;
import com.ixroto.kandy.core.modules.events.event.ConversationSummary;
import com.ixroto.kandy.c.c.message.parser.MessageEventFactory;
import com.ixroto.kandy.chat.util.ResponseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent class for all events handlers
 */
public abstract class BaseEventsHandler extends ResponseHandler {

    private static final String TAG = BaseEventsHandler.class.getSimpleName();

    /**
     * Constructor - creates the events handler with the given listener
     *
     * @param listener The callback listener for request result handling.
     */
    public BaseEventsHandler(KandyBaseResponseListener listener) {
        super(listener);
    }

    /**
     * Parse Result to List of KandyConversations objects
     *
     * @param result
     * @return List with KandyConversations objects, or null if the result is null or has no conversations key
     */
    public ArrayList<IKandyConversation> parseConversations(JSONObject result) {
        KandyLog.d(TAG, "parseResponse:  result = " + result);
        // A null result reports EMPTY_RESPONSE and returns null. Callers treat null as a failed
        // parse.
        if (result == null) {
            KandyLog.d(TAG, "parseConversations result is null");
            handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler empty response");
            return null;
        }
        //fetch key from result
        if (!result.has("conversations")) {
            KandyLog.d(TAG, "parseConversations result dosnt have conversations key");
            handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler result dosnt have conversations key");
            return null;

        }
        //create the list
        ArrayList<IKandyConversation> conversations = new ArrayList<IKandyConversation>();

        // step 1- extract conversations response from JSON
        JSONArray jsonArr = null;
        try {
            jsonArr = result.getJSONArray("conversations");
            // step 2- create KandyConversation Objects from JRESONObjects in the array
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject conversationJSON = jsonArr.getJSONObject(i);
                String headRecord = null;
                KandyRecordType recordType = null;

                // if conversation does not have conversation type, skip it
                String conversationType;
                // An entry without "conversation_type" is skipped. The remaining entries are still
                // parsed.
                try {
                    conversationType = conversationJSON.getString("conversation_type");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
                    continue;
                }

                //check for group or not
                if(conversationJSON.has("group_id")){
                    headRecord = conversationJSON.getString("group_id");
                    headRecord = KandyRecord.normalize(headRecord);
                    recordType = KandyRecordType.GROUP;
                }

                //check for contact or not
                if(conversationJSON.has("destination")){
                    headRecord = conversationJSON.getString("destination");
                    recordType = KandyRecordType.CONTACT;
                }

                // A KandyIllegalArgumentException drops only this entry and logs a warning.
                try {
                    //from string to KandyRecord
                    KandyRecord record = new KandyRecord(headRecord, recordType);
                    if (record != null){
                        //create new ConversationInfo a inject the data
                        ConversationInfo conversation = new ConversationInfo();
                        conversation.setConversationRecord(record);
                        conversation.setConversationType(KandyConversationType.fromString(conversationType));
                        conversations.add(conversation);
                    }
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
                }
            }
        } catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get converstion array e=" + e);
            handleFailure(ResponseError.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), TAG + " failed to get message array");
        }
        return conversations;
    }

    /**
     * Parse Result to KandyConversationSummary
     *
     * @param result
     * @return KandyConversationSummary SDK object
     */
    protected ConversationSummary parseConversationSummary(JSONObject result) {
        if (result == null) {
            KandyLog.d(TAG, "parseSumOfConversation result is null");
            handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyBaseEventsHandler empty response");
            return null;
        }
        // Each count is read on its own and stays 0 if its key is missing or not an int. One bad
        // field never zeroes the others.
        int totalConversations = 0;
        int totalConversationGroups = 0;
        int totalConversationSingles = 0;
        try {
            totalConversations = result.getInt("total_num_of_conversations");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            totalConversationGroups = result.getInt("total_num_of_conversation_groups");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            totalConversationSingles = result.getInt("total_num_of_conversation_singles");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        return new ConversationSummary(totalConversations, totalConversationGroups, totalConversationSingles);
    }

    /**
     * Parse Result to End of Event value
     *
     * @param result
     * @return boolean value indicate if there are more events after this batch or not
     *         If result==null or "end_of_events" can't be read False will be returned.
     */
    public boolean parseEndOfEvents(JSONObject result) {
        KandyLog.d(TAG, "parseResponse:  result = " + result);
        if (result == null) {
            KandyLog.d(TAG, "parseResponse result is null");
            handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return false;
        }
        boolean endOfEvents;
        // A missing or unreadable "end_of_events" is taken as false.
        try{
            endOfEvents = result.getBoolean("end_of_events");
        } catch (JSONException e){
            endOfEvents = false;
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        return endOfEvents;
    }

    /**
     * Parse Result's events to SDK objects
     *
     * @param isOutgoing
     * @param result
     * @return List with events sorted by timestamp, or null if error happen or no events in response
     */
    public ArrayList<IKandyEvent> parseMessages(boolean isOutgoing, JSONObject result) {
        KandyLog.d(TAG, "parseResponse:  result = " + result);
        // A missing "messages" key is handled like a null result and reported as EMPTY_RESPONSE.
        if (result == null || !result.has("messages")) {
            KandyLog.d(TAG, "parseResponse result is null");
            handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return null;
        }
        //extract server_timestamp and store it
        long serverTimeStamp;
        // The server timestamp is stored before the messages are parsed, so it is kept even if
        // parsing later fails. If the key is absent, the stored value is left unchanged.
        try {
            serverTimeStamp = result.getLong("server_timestamp");
            KandyCore.getInstance().getAuthManager().setServerTimestamp(serverTimeStamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        //create the list
        ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>();

        // step 1- extract messages response from JSON
        JSONArray jsonArr = null;
        try {
            jsonArr = result.getJSONArray("messages");

            // step 2- create kMessage Objects from JSONObjects in the array
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject messageJSON;
                try {
                    messageJSON = jsonArr.getJSONObject(i);

                    // One message without "messageType" discards the whole batch. The failure is
                    // reported and null is returned.
                    if (!messageJSON.has("messageType")) {
                        KandyLog.e(TAG, "parseResponse missing message type " + messageJSON);
                        handleFailure(ResponseError.EMPTY_RESPONSE.getCode(), "missing message type " + messageJSON);
                        return null;
                    }

                    IKandyEvent kandyEvent = MessageEventFactory.createEvent(isOutgoing, messageJSON);
                    // Messages the factory cannot turn into events are dropped silently.
                    if (kandyEvent != null) {
                        events.add(kandyEvent);
                    }
                } catch (JSONException e) {
                    // Other JSON errors on one entry skip only that entry.
                    KandyLog.e(TAG, "parseResponse failed to parse message", e);
                }
            }
        } catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get message array e=" + e);
            handleFailure(ResponseError.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), "KandyChatPendingMsgHandler failed to get message array");
            return null;
        }

        // Sorts ascending by timestamp. Collections.sort is stable, so equal timestamps keep
        // server order: 30, 10a, 10b becomes 10a, 10b, 30.
        Collections.sort(events, new EventTimestampComparator());

        return events;
    }

    /**
     * Raw Comparator. compare casts both arguments, so the sorted list must hold only IKandyEvent
     * instances.
     */
    public class EventTimestampComparator implements Comparator {
        /**
         * Compares by timestamp, returning only the sign of the difference so that large gaps don't overflow.
         * @param kEvent1 First event
         * @param kEvent2 Second event
         * @return integer value, 0 for same timestamps, negative integer for timestamp1 < timestamp2, positive integer for timestamp1 > timestamp2
         */
        public int compareTimestamps( IKandyEvent kEvent1, IKandyEvent kEvent2 )
        {
            // Example: timestamps 5 and 1000 give a difference of -995, and signum returns -1.
            long timestampDiff = kEvent1.getTimestamp() - kEvent2.getTimestamp();
            return Long.signum(timestampDiff);
        }

        public int compare(Object o1, Object o2)
        {
            return compareTimestamps((IKandyEvent)o1, (IKandyEvent)o2);
        }
    }
}
