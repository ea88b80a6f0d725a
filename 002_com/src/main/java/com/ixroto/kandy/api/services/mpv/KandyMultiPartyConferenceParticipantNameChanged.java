package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kandy MPV Event for participant that his name is changed
 */
public class KandyMultiPartyConferenceParticipantNameChanged extends KandyMultiPartyConferenceEvent
{
    private static final String TAG = KandyMultiPartyConferenceParticipantNameChanged.class.getSimpleName();
    String mNewName;

    /**
     * Getter for new name of the participant
     * @return the new name of the participant
     */
    public String getNewName()
    {
        return mNewName;
    }

    @Override
    public EventType getEventType()
    {
        return EventType.CONFERENCE_PARTICIPANT_NAME_CHANGE;
    }

    @Override
    public void initFromJson(JSONObject invObj)
    {
        // Base fields are read first, so they are set even when the nickname is missing.
        super.initFromJson(invObj);
        try
        {
            // ------------------ get nickname string from json section  ---------------------------//
            mNewName = invObj.getString("nickname");
        }
        catch (JSONException e)
        {
            // A missing "nickname" key is only logged, and mNewName keeps its previous value,
            // which is null on a new event.
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public String toString()
    {
        return super.toString() + " [mNewName=" + mNewName + "]";
    }
}
