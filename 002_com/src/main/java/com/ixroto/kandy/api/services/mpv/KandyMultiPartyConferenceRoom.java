package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents Kandy Multi Party Conference Rooms
 */
public class KandyMultiPartyConferenceRoom implements JsonSerializable
{
    private final static String TAG = "KandyMultiPartyConferenceRoom";

    /**
     * conference id in representation
     */
    private String mConferenceId;

    /**
     * This is the IP access number for this conference room
     */
    private String mRoomNumber;

    /**
     * This is the PIN code of the conference room
     */
    private String mRoomPinCode;

    /**
     * This is the PSTN number for this conference room
     */
    private String mRoomPSTNNumber;


    /**
     * Getter for conference id
     * @return string conference id
     */
    public String getConferenceId()
    {
        return mConferenceId;
    }

    /**
     * Getter of room number
     * @return string room number
     */
    public String getRoomNumber()
    {
        return mRoomNumber;
    }

    /**
     * Getter of room pin code
     * @return string room pin code
     */
    public String getRoomPinCode()
    {
        return mRoomPinCode;
    }

    /**
     * Getter of pstn number
     * @return string pstn number
     */
    public String getRoomPSTNNumber()
    {
        return mRoomPSTNNumber;
    }

    @Override
    public String toString()
    {
        return "KandyMultiPartyConferenceRoom [mRoomNumber=" + mRoomNumber + ", mRoomPinCode=" + mRoomPinCode
                + ", mRoomPSTNNumber=" + mRoomPSTNNumber + ", mConferenceId=" + mConferenceId + "]";
    }

    /**
     * Fill out the details for this conference room from a
     * json format string.
     * 
     * @param invStr
     *            json string document that contains map of values
     */
    public void initFromString(String invStr)
    {
        // Malformed JSON is only logged, and the room keeps the values it had before.
        JSONObject invObj;
        try
        {
            invObj = new JSONObject(invStr);
            initFromJson(invObj);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * Implementation of required interface
     */
    @Override
    public void initFromJson(JSONObject invObj)
    {
        // Reads four fields from the nested "conference_details" object. Each field has its own
        // try, so a missing key leaves only that field unchanged (null on a new room) while the
        // others are still read.
        try
        {
            JSONObject confDetailsObj;
            confDetailsObj = invObj.getJSONObject("conference_details");
            if (confDetailsObj != null)
            {
                try
                {
                    mConferenceId = confDetailsObj.getString("conference_id");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                try
                {
                    mRoomNumber = confDetailsObj.getString("ip_access");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                try
                {
                    mRoomPSTNNumber = confDetailsObj.getString("pstn_access");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                try
                {
                    mRoomPinCode = confDetailsObj.getString("pin_code");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {
            // Reached when "conference_details" is absent or not an object; no field changes in
            // that case.
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson()
    {
        // Writes the same nested layout that initFromJson reads, so a room survives a round trip.
        // A null field is left out, because JSONObject.put with a null value removes the key.
        JSONObject retObj = new JSONObject();
        JSONObject confDetailsObj = new JSONObject();
        try
        {
            confDetailsObj.put("conference_id", mConferenceId);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try
        {
            confDetailsObj.put("ip_access", mRoomNumber);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try
        {
            confDetailsObj.put("pstn_access", mRoomPSTNNumber);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try
        {
            confDetailsObj.put("pin_code", mRoomPinCode);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try
        {
            retObj.put("conference_details", confDetailsObj);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        return retObj;
    }
}
