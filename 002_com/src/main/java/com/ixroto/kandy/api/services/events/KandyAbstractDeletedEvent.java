/*
 * Base for server deletion events: it leaves JSON parsing to the parent event. It gives subclasses
 * a helper that turns a "conversation_id" and "conversation_type" pair into a contact or group
 * record. Subclasses call the helper on a whole payload or on each item of an array.
 */
package com.ixroto.kandy.api.services.events;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.KandyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for all deleted event objects
 *
 */
public abstract class KandyAbstractDeletedEvent extends KandyEvent {

    /*
     *	========== Constants
     */
    /**
     * Simple name for log entries of this class
     */
    private final static String TAG = "KandyAbstractDeletedEvent";

    /*
     *	========== Variables
     */
    private KandyRecord mDeleterId;

    /*
     *	========== Methods
     */
    @Override
    public void initFromJson(JSONObject data) {
        super.initFromJson(data);
    }

    /* ===== access functions ===== */
    public IKandyRecord getDeleterId() {
        return mDeleterId;
    }

    /*
     *	========== Protected Methods
     */
    protected IKandyRecord convertConversationId(final JSONObject data) {
        // Returns null in these cases: null input, either key missing, an empty value, a type
        // other than "single" or "group", or a record constructor or normalize call that throws.
        // Failures are only logged at debug level.
        if (data != null) {
            try {
                String conversationId = data.getString("conversation_id");
                String conversationType = data.getString("conversation_type");

                if (!TextUtils.isEmpty(conversationType) && !TextUtils.isEmpty(conversationId)) {
                    KandyRecord kandyId = null;

                    // A "single" id is used as given for a contact record, while a "group" id
                    // passes through KandyRecord.normalize first. A type such as "channel" matches
                    // neither branch, so kandyId stays null and null is returned.
                    if ("single".equals(conversationType)) {
                        kandyId = new KandyRecord(conversationId, KandyRecordType.CONTACT);

                    } else if ("group".equals(conversationType)) {
                        conversationId = KandyRecord.normalize(conversationId);
                        kandyId = new KandyRecord(conversationId, KandyRecordType.GROUP);
                    }

                    return kandyId;
                }
            } catch (JSONException ex) {
                KandyLog.d(TAG, "initFromJson: " + ex.getLocalizedMessage());
            } catch (KandyIllegalArgumentException ex) {
                KandyLog.d(TAG, "initFromJson: " + ex.getLocalizedMessage());
            }
        }

        return null;
    }
}
