package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class represents the invitees that was invited to the KandyMultiPartyConferenceRoom.
 */
public class KandyMultiPartyConferenceSuccessfullInvitees implements JsonSerializable
{
    @SuppressWarnings("unused")
    private final static String TAG = "KandyMultiPartyConferenceSuccessfullInvitees";
    
    /**
     * Created with this object, so the getters never meet a null holder; they delegate to the
     * lists inside it.
     */
    private KandyMultiPartyConferenceInvitees invitees = new KandyMultiPartyConferenceInvitees();

    /**
     * Retrieve the successful invitees that were invited by chat message for the KandyMultiPartyConferenceRoom
     * 
     * @return the arrayList of successful invitees that were invited by chat message successfully
     */
    public ArrayList<KandyRecord> getInviteByChat()
    {
        return invitees.getInviteByChat();
    }
    
    /**
     * Retrieve the successful invitees that were invited by SMS message for the KandyMultiPartyConferenceRoom
     * 
     * @return the arrayList of successful invitees that were invited by SMS message successfully
     */
    public ArrayList<String> getInviteBySMS()
    {
        return invitees.getInviteBySMS();
    }
    
    /**
     * Retrieve the successful invitees that were invited by mail for the KandyMultiPartyConferenceRoom
     * 
     * @return the arrayList of successful invitees that were invited by Mail successfully
     */
    public ArrayList<String> getInviteByMail()
    {
        return invitees.getInviteByMail();
    }
    
    @Override
    public void initFromJson(JSONObject invObj)
    {
        // The whole object is passed on as is; no key is unwrapped at this level.
        invitees.initFromJson(invObj);
    }

    @Override
    public JSONObject toJson()
    {
        // Returns the invitees' JSON unchanged, so the output has the same shape the invitees
        // object writes.
        return invitees.toJson();
    }

    @Override
    public String toString()
    {
        return "KandyMultiPartyConferenceSuccessfullInvitees [invitees=" + invitees + "]";
    }

}
