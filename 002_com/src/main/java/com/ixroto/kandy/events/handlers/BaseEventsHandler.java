/*
 * Shared parsing steps for server responses that hold conversations, conversation counts, an
 * end_of_events flag and messages. Subclasses call these helpers from parseResponse2. A helper
 * that cannot read its part reports the failure through notifyFailure itself and returns null or
 * false, so the caller only has to stop. parseMessages also updates the session manager's clock
 * correction from server_timestamp and returns events sorted by ascending timestamp using the
 * inner TimestampComparator.
 */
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
import com.ixroto.kandy.chat.transfer.ResponseErrorCode;
import com.ixroto.kandy.privateconversation.ConversationSummary;
import com.ixroto.kandy.privateconversation.PrivateConversation;
import com.ixroto.kandy.push.factory.PushEventFactory;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields besides TAG. The helpers read only the JSON passed in; the exception is
 * parseMessages, which also writes the clock correction.
 */
public abstract class BaseEventsHandler extends BaseResponseHandler {

    private static final String TAG = "KandyBaseEventsHandler";

    public BaseEventsHandler(KandyBaseResponseListener l) {
        super(l);
    }

    /**
     * Method for parse conversations from response
     *
     * @param result:JSON with all conversations
     * @return ArrayList of conversations
     */
    public final ArrayList<IKandyConversation> parseConversations(JSONObject result) {
        // The whole response is logged at debug level on every call, as parseEndOfEvents and
        // parseMessages also do.
        KandyLog.d(TAG, "parseResponse:  result = "+result);
        if(result == null){
            KandyLog.d(TAG, "parseConversations result is null");
            notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(),
                    "KandyBaseEventsHandler empty response");
            return null;
        }
        //if no such key
        if(!result.has("conversations")){
            // A missing conversations key is reported with the EMPTY_RESPONSE code, the same as a
            // null result, and not with NO_ARRAY_IN_RESPONSE_RESPONSE.
            KandyLog.d(TAG, "parseConversations result dosnt have conversations key");
            notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(),
                    "KandyBaseEventsHandler result dosnt have conversations key");
            return null;
        }
        // The list is created before the array is read. If reading fails partway, the entries
        // collected so far are still returned after the failure is reported, so callers get a
        // non-null list whenever the key is present.
        ArrayList<IKandyConversation> conversations = new ArrayList<>();
        try {
            JSONArray ja = result.getJSONArray("conversations");
            for (int i = 0 ; i < ja.length() ; ++i) {
                JSONObject objJSON = ja.getJSONObject(i);
                String conversation_type = null;
                try {
                    conversation_type = objJSON.getString("conversation_type");
                } catch (JSONException e) {
                    // An entry without a readable conversation_type is skipped, and the rest of
                    // the array is still parsed.
                    KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
                    continue;
                }
                String id = null;
                KandyRecordType type = null;
                // The two keys are checked in turn, so an entry holding both group_id and
                // destination ends up as a CONTACT record for the destination. Only group ids go
                // through KandyRecord.normalize.
                if(objJSON.has("group_id")){
                    id = objJSON.getString("group_id");
                    id = KandyRecord.normalize(id);
                    type = KandyRecordType.GROUP;
                }
                if(objJSON.has("destination")){
                    id = objJSON.getString("destination");
                    type = KandyRecordType.CONTACT;
                }
                //skip entries with an invalid record
                try {
                    KandyRecord record = new KandyRecord(id, type);
                    PrivateConversation conversation = new PrivateConversation();
                    conversation.setRecord(record);
                    conversation.setType(KandyConversationType.fromString(conversation_type));
                    conversations.add(conversation);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
                }
            }
        } catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get converstion array e="+e);
            notifyFailure(ResponseErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    "KandyBaseEventsHandler failed to get message array");
        }
        return conversations;
    }

    /**
     * Method for parse number of all conversations from response
     *
     * @param result: JSON of all conversations
     * @return ConversationsSummary:
     *         int numOfConversations,
     *         int numOfGroups,
     *         int numOfSingles
     */
    protected final ConversationSummary parseSumOfConversation(JSONObject result) {
        // Each count defaults to 0 and is read in its own try block, so a missing field leaves the
        // others intact. For example, a response with only total_num_of_conversations of 5 yields
        // a summary of 5, 0 and 0. A non-null result therefore always gives a non-null summary.
        int numOfConversations = 0;
        int numOfGroups = 0;
        int numOfSingles = 0;
        if(result == null){
            KandyLog.d(TAG, "parseSumOfConversation result is null");
            notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(),
                    "KandyBaseEventsHandler empty response");
            return null;
        }
        try{
            numOfConversations = result.getInt("total_num_of_conversations");
        }catch (JSONException e){
            KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
        }
        try{
            numOfGroups = result.getInt("total_num_of_conversation_groups");
        }catch (JSONException e){
            KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
        }
        try{
            numOfSingles = result.getInt("total_num_of_conversation_singles");
        }catch (JSONException e){
            KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
        }
        return new ConversationSummary(numOfConversations, numOfGroups, numOfSingles);
    }

    /**
     * Method for parse the end of events flag from the response
     *
     * @param result: JSON of all conversations
     * @return boolean
     */
    public final boolean parseEndOfEvents(JSONObject result) {
        KandyLog.d(TAG, "parseResponse:  result = "+result);
        if(result == null){
            KandyLog.d(TAG, "parseResponse result is null");
            notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return false;
        }
        // The returned value is the end_of_events flag exactly as sent. It is false when the key
        // is missing or is not a boolean.
        boolean moreItems = false;
        try{
            moreItems = result.getBoolean("end_of_events");
        }catch (JSONException e){
            KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
        }
        return moreItems;
    }

    /**
     * Method for parse all messages
     *
     * @param result: JSON of all conversations
     * @return ArrayList of messages
     */
    public final ArrayList<IKandyEvent> parseMessages(boolean ordered, JSONObject result) {
        KandyLog.d(TAG, "parseResponse:  result = "+result);
        //if no such key
        if(result == null || !result.has("messages")){
            KandyLog.d(TAG, "parseResponse result is null");
            notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
            return null;
        }
        // Save the diff between the server clock and the client clock
        try {
            // The correction is client time minus server time. A client clock reading 1,000,500 ms
            // against a server_timestamp of 1,000,000 ms stores 500. Without server_timestamp the
            // correction is not set and parsing continues.
            long serverTimestamp = result.getLong("server_timestamp");
            KandyCore.getInstance().getSessionManager().setTimestampCorrection(System.currentTimeMillis() - serverTimestamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  "+e.getLocalizedMessage());
        }
        ArrayList<IKandyEvent> messages = new ArrayList<>();
        try {
            JSONArray ja = result.getJSONArray("messages");

            for (int i = 0 ; i < ja.length() ; ++i) {
                try {
                    JSONObject objJSON = ja.getJSONObject(i);
                    // A message lacking messageType aborts the whole parse and discards the
                    // messages already collected. An element that throws JSONException is only
                    // logged and skipped.
                    if (!objJSON.has("messageType")) {
                        KandyLog.e(TAG, "parseResponse missing message type "+objJSON);
                        notifyFailure(ResponseErrorCode.EMPTY_RESPONSE.getCode(), "missing message type "+objJSON);
                        return null;
                    }
                    // The ordered flag is passed through unchanged, and entries for which the
                    // factory returns null are dropped.
                    IKandyEvent message = PushEventFactory.createEvent(ordered, objJSON);
                    if (message != null) {
                        messages.add(message);
                    }
                } catch (JSONException e) {
                    KandyLog.e(TAG, "parseResponse failed to parse message", e);
                }
            }
        } catch (JSONException e) {
            KandyLog.d(TAG, "parseResponse failed to get message array e="+e);
            notifyFailure(ResponseErrorCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(),
                    "KandyChatPendingMsgHandler failed to get message array");
            return null;
        }
        // Sorting is always ascending by timestamp, whatever order the server used.
        // Collections.sort is stable, so events with equal timestamps keep their server order.
        Collections.sort(messages, new TimestampComparator());
        return messages;
    }

    /**
     * Orders events by ascending timestamp.
     */
    public final class TimestampComparator implements Comparator<Object> {
        /**
         * The arguments are cast to IKandyEvent, so the comparator works only on lists of events.
         * Using explicit less-than and equality tests keeps the result at -1, 0 or 1 for any pair
         * of long timestamps; for example, 10 against 20 gives -1.
         */
        @Override
        public final int compare(Object m1, Object m2) {

            long timestamp1 = ((IKandyEvent)m1).getTimestamp();
            long timestamp2 = ((IKandyEvent)m2).getTimestamp();

            if (timestamp1 < timestamp2) return -1;
            if (timestamp1 == timestamp2) return 0;
            return 1;
        }
    }

}
