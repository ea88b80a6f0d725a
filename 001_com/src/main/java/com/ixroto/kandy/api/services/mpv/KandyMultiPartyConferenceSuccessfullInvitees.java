package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds info related success participants of MPV conference.<br />
 * This information could be used to see the participants that have been added to the conference.
 */
public class KandyMultiPartyConferenceSuccessfullInvitees implements JsonSerializable
{
    private static final String TAG = KandyMultiPartyConferenceSuccessfullInvitees.class.getSimpleName();

    private KandyMultiPartyConferenceInvitees invitees;

    /**
     * Default constructor
     */
    public KandyMultiPartyConferenceSuccessfullInvitees()
    {
        // Created with no lists, so each getter returns null until initFromJson finds at least one
        // non-empty invitee for that route.
        invitees = new KandyMultiPartyConferenceInvitees();
    }

    /**
     * Gets the participants, added to the conference, by chat URI.
     * This field is filled from the json it was initialized with.
     * 
     * @return The participant, added to the conference, by chat URI.
     */
    public ArrayList<KandyRecord> getInviteByChat()
    {
        return invitees.getInviteByChat();
    }

    /**
     * Gets the participants, added to the conference, by mobile phone number.
     * This field is filled from the json it was initialized with.
     * 
     * @return The participant, added to the conference, by mobile phone number.
     */
    public ArrayList<String> getInviteBySMS()
    {
        return invitees.getInviteBySMS();
    }

    /**
     * Gets the participants, added to the conference, by e mail address.
     * This field is filled from the json it was initialized with.
     * 
     * @return The participant, added to the conference, by email address.
     */
    public ArrayList<String> getInviteByMail()
    {
        return invitees.getInviteByMail();
    }

    @Override
    public void initFromJson(JSONObject json)
    {
        // The same object is reused, so initializing twice appends to the lists already read
        // rather than replacing them.
        invitees.initFromJson(json);
    }

    @Override
    public JSONObject toJson()
    {
        // May return null when no route has entries, following
        // KandyMultiPartyConferenceInvitees.toJson.
        return invitees.toJson();
    }

}
