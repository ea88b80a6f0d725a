/*
 * Builds a conversations-deleted event from a server payload. After the base event parses, each
 * item of the "conversations" array goes through the inherited id converter. The resulting records
 * are kept for getDeletedConversations.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements notification of conversations deletion event from server.
 *
 */
public class KandyConversationsDeletedEvent extends KandyAbstractDeletedEvent {

    /*
     *	========== Constants
     */
    /**
     * Simple name for log entries of this class
     */
    private final static String TAG = "KandyConversationsDeletedEvent";

    /*
     *	========== Variables
     */
    private List<IKandyRecord> mDeletedConversations;

    /*
     *	========== Methods
     */
    @Override
    public EventType getEventType() {
        return EventType.CONVERSATION_DELETED_EVENT;
    }

    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
        try {
            // A missing array throws and is logged before any list is created, so on a fresh event
            // the getter returns null.
            JSONArray jsonArrayResult = data.getJSONArray("conversations");
            if (jsonArrayResult != null) {
                // Each successful parse replaces any earlier list with a new one.
                mDeletedConversations = new ArrayList<IKandyRecord>();
                for (int j = 0; j < jsonArrayResult.length(); j++) {
                    // Convert KandyId and place the conversation
                    final JSONObject object = jsonArrayResult.getJSONObject(j);
                    final IKandyRecord kandyId = convertConversationId(object);
                    // Items the converter rejects are dropped, so three array items with one of
                    // unknown type give a list of two. An item that is not a JSON object throws
                    // and ends the loop, keeping the records already added.
                    if (kandyId != null) {
                        mDeletedConversations.add(kandyId);
                    }
                }
            }
        } catch (JSONException ex) {
            KandyLog.d(TAG, "initFromJson: " + ex.getLocalizedMessage());
        }
    }

    /*
     *	========== Access methods
     */
    /**
     * Returns KandyRecords of the deleted conversations.
     * @return Deleted Conversations KandyRecord
     */
    public List<IKandyRecord> getDeletedConversations() {
        return mDeletedConversations;
    }

}
