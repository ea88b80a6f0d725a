/*
 * Event model for a conference invitation: it reports CONFERENCE_INVITE as its type and, after the
 * parent event has parsed the JSON, builds a room model from that same JSON object.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONObject;

public class KandyMultiPartyConferenceInvite extends KandyMultiPartyConferenceEvent{

    private static final String TAG = "KandyMultiPartyConferenceInvite";
    
    private KandyMultiPartyConferenceRoom mRoom;
    
    public KandyMultiPartyConferenceInvite(){
        
    }
    
    /**
     * Returns the event type
     */
    @Override
    public EventType getEventType() {
        return EventType.CONFERENCE_INVITE;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        super.initFromJson(jsonObj);
        // Each call replaces any earlier room, and the room reads the same top-level object as the
        // event, not a nested key; getRoom returns null until this runs.
        mRoom = new KandyMultiPartyConferenceRoom();
        mRoom.initFromJson(jsonObj);
    }

    /**
     * Returns the mRoom
     * @return A KandyMultiPartyConferenceRoom representing the mRoom
     */
    public KandyMultiPartyConferenceRoom getRoom() {
        return mRoom;
    }
    
}
