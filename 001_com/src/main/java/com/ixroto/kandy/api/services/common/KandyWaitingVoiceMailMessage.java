/*
 * Parses voice-mail counters from a JSON event and reports the event type as waiting voice mail.
 * initFromJson returns early on null, then lets the base class read the common event fields before
 * it reads the four integer keys "unread", "total", "new" and "stored". A missing or non-integer
 * key only logs an error and leaves that counter unchanged, which is 0 on a fresh object.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.eventhandling.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyWaitingVoiceMailMessage extends BaseKandyEvent {
    private static final String TAG = KandyWaitingVoiceMailMessage.class.getSimpleName();

    private int numOfUnreadMessages;
    private int totalMessages;
    private int newMessages;
    private int storedMessages;

    public EventType getEventType() {
        return EventType.WAITING_VOICE_MAIL;
    }

    @Override
    public void initFromJson(JSONObject json) {
        // A null argument returns before super.initFromJson runs, so neither the base fields nor
        // the counters are touched.
        if (json == null) {
            KandyLog.e(TAG, "initFromJson:  json data = null ");
            return;
        }
        super.initFromJson(json);

        // Each key has its own try, so one bad key does not skip the rest: with
        // {"unread":2,"new":1,"stored":3}, unread becomes 2, the missing "total" is logged, and
        // new and stored are still read.
        try {
            numOfUnreadMessages = json.getInt("unread");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            totalMessages = json.getInt("total");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            newMessages = json.getInt("new");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        try {
            storedMessages = json.getInt("stored");
        } catch (JSONException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    public int getNumOfUnreadMessages() {
        return numOfUnreadMessages;
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public int getNewMessages() {
        return newMessages;
    }

    public int getStoredMessages() {
        return storedMessages;
    }
}
