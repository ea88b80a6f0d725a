/*
 * Holds one multi-party conference's room, call duration in seconds, participants, administrator
 * ids and invitees, and converts them to and from one JSON object. initFromJson hands the room
 * part to KandyMultiPartyConferenceRoom, which reads its own nested "conference_details" object
 * from the same top-level JSON. It then reads each other key in its own try block, so a missing or
 * malformed key only logs a warning. toJson starts from the room's JSON and adds the other keys
 * beside it, giving the shape initFromJson reads.
 */
package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This implements interface IKandyMultiPartyConferenceRoomDetails
 * This class represents Kandy MPV Details - conference room, list of participants, list
 * of administrators, call duration.
 */
public class KandyMultiPartyConferenceRoomDetails implements IKandyMultiPartyConferenceRoomDetails, JsonSerializable
{
    private final static String TAG = "KandyMultiPartyConferenceRoomDetails";

    /**
     * This holds the conference room of this multi part.
     * Contain the following :
     * - Room Number, Pin code, PSTN number, conf id
     */
    KandyMultiPartyConferenceRoom mConferenceRoom;

    /**
     * The duration of the call in seconds
     */
    int mCallDuration;

    /**
     * List of participants and their states assigned to this room.
     */
    List<IKandyMultiPartyConferenceParticipant> mParticipants;

    /**
     * holds the invitee for this conference
     */
    private KandyMultiPartyConferenceInvitees mInvitees = null;

    /**
     * List of administrators that can control the conference room state.
     */
    List<String> mAdministrators;

    /**
     * Starts with an empty room and empty mutable lists, which initFromJson clears and refills;
     * invitees stay null until the JSON carries an "invitees" object or setInvitees is called.
     */
    public KandyMultiPartyConferenceRoomDetails()
    {
        super();
        mConferenceRoom = new KandyMultiPartyConferenceRoom();
        mParticipants = new ArrayList<IKandyMultiPartyConferenceParticipant>();
        mAdministrators = new ArrayList<String>();
    }

    @Override
    public KandyMultiPartyConferenceRoom getConferenceRoom()
    {
        return mConferenceRoom;
    }

    @Override
    public int getCallDuration()
    {
        return mCallDuration;
    }

    @Override
    public List<IKandyMultiPartyConferenceParticipant> getParticipants()
    {
        return mParticipants;
    }

    @Override
    public List<String> getAdministrators()
    {
        return mAdministrators;
    }

    public void setConferenceRoom(KandyMultiPartyConferenceRoom conferenceRoom)
    {
        mConferenceRoom = conferenceRoom;
    }

    public void setCallDuration(int callDuration)
    {
        mCallDuration = callDuration;
    }

    /**
     * initFromJson calls clear() on this list outside any try block, so the list passed here must
     * be non-null and modifiable.
     */
    public void setParticipants(List<IKandyMultiPartyConferenceParticipant> participants)
    {
        mParticipants = participants;
    }

    public void setAdministrators(List<String> administrators)
    {
        mAdministrators = administrators;
    }

    @Override
    public String toString()
    {
        return "KandyMultiPartyConferenceRoomDetails [" + "mConferenceRoom= " + mConferenceRoom + ", mCallDuration= "
                + mCallDuration + ", mParticipants= " + mParticipants + ", mAdministrators= " + mAdministrators + " ]";
    }

    @Override
    public void initFromJson(JSONObject invObj)
    {
        JSONArray participantArr;
        // A fresh room is built on every call, so no room field from an earlier parse survives
        // when the new JSON lacks it.
        mConferenceRoom = new KandyMultiPartyConferenceRoom();
        mConferenceRoom.initFromJson(invObj);
        try
        {
            // If the key is missing, the previous duration is kept, unlike the room, participants
            // and administrators, which are reset.
            mCallDuration = invObj.getInt("call_duration_in_seconds");
        }
        catch (Exception e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        // Cleared before parsing; a malformed entry ends the loop, keeping only earlier entries,
        // e.g. entries 0 and 1 of a 4-item array whose entry 2 is not an object.
        mParticipants.clear();
        try
        {
            participantArr = invObj.getJSONArray("participants");
            for (int i = 0; i < participantArr.length(); i++)
            {
                JSONObject oneParticipantObj = participantArr.getJSONObject(i);
                KandyMultiPartyConferenceParticipant multiParticipant = new KandyMultiPartyConferenceParticipant();
                multiParticipant.initFromJson(oneParticipantObj);
                mParticipants.add(multiParticipant);
            }
        }
        catch (Exception e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        mAdministrators.clear();
        JSONArray adminArr;
        try
        {
            adminArr = invObj.getJSONArray("administrators");
            for (int i = 0; i < adminArr.length(); i++)
            {
                JSONObject oneRecObj = adminArr.getJSONObject(i);
                String inviteeStr = oneRecObj.getString("participant_id");
                // Null or empty ids are skipped; a record without "participant_id" throws and ends
                // the loop, keeping the ids read before it.
                if (!TextUtils.isEmpty(inviteeStr))
                {
                    mAdministrators.add(inviteeStr);
                }
            }
        }
        catch (Exception e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            JSONObject invitiesJsonObj = invObj.getJSONObject("invitees");
            // The existing invitees object is reused, so its own initFromJson decides what happens
            // to earlier entries; if "invitees" is missing, the old invitees are kept.
            if (mInvitees  == null)
            {
                mInvitees = new KandyMultiPartyConferenceInvitees();
            }
            
            mInvitees.initFromJson(invitiesJsonObj);
        }
        catch (Exception e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson()
    {
        // The room's JSON is the base object, so "conference_details" sits beside the keys added
        // below.
        JSONObject retObj = mConferenceRoom.toJson();
        try
        {
            retObj.put("call_duration_in_seconds", mCallDuration);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try
        {
            JSONArray participantArr = new JSONArray();
        	for (int i = 0; i < mParticipants.size(); i++)
        	{
        	    // Every participant must be a KandyMultiPartyConferenceParticipant; any other
        	    // implementation throws ClassCastException, which this JSONException handler does
        	    // not catch.
        	    KandyMultiPartyConferenceParticipant oneParticipantObj = (KandyMultiPartyConferenceParticipant) mParticipants.get(i);
        	    participantArr.put(oneParticipantObj.toJson());
        	}
            
            retObj.put("participants", participantArr);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            if (mInvitees != null)
            {
                // Expects the invitees' toJson to wrap its data under an "invitees" key; the inner
                // object is stored so the output matches what initFromJson reads.
                retObj.put("invitees", mInvitees.toJson().getJSONObject("invitees"));
            }
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            JSONArray adminArr = new JSONArray();
            for (int i = 0; i < mAdministrators.size(); i++)
            {
                String adminStr = mAdministrators.get(i);
                // Each id becomes the record shape initFromJson reads, e.g. ["a"] gives
                // [{"participant_id":"a"}].
                JSONObject oneAdminObj = new JSONObject();
                oneAdminObj.put("participant_id", adminStr);
                adminArr.put(oneAdminObj);
            }
            
            retObj.put("administrators", adminArr);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        return retObj;
    }

    public KandyMultiPartyConferenceInvitees getInvitees()
    {
        return mInvitees;
    }

    public void setInvitees(KandyMultiPartyConferenceInvitees invitees)
    {
        this.mInvitees = invitees;
    }
}
