/*
 * Carries the access details of a conference room, read from and written back to a JSON object
 * nested under "conference_details". initFromJson fills four string fields, each in its own try
 * block, so a missing or unreadable key leaves only that field unchanged while the others still
 * load. toJson writes the same four keys under the same wrapper. There are no setters, so field
 * values come only from initFromJson, and the getters return what was last read (null before any
 * successful read).
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds info related to MPV conference room: conference ID, room number (IP access),
 * PSTN access number and PIN code.
 */
public class KandyMultiPartyConferenceRoom implements JsonSerializable
{
    private static final String TAG = KandyMultiPartyConferenceRoom.class.getSimpleName();
    
    /** The Conference unique ID.*/
    private String mConferenceId;

    /** The room number.*/
    private String mRoomNumber;

    /** The room PIN code.*/
    private String mRoomPinCode;

    /** The room PSTN number.*/
    private String mRoomPSTNNumber;

    /**
     * Gets the Conference unique ID.
     * 
     * @return The Conference unique ID.
     */
    public String getConferenceId()
    {
        return mConferenceId;
    }

    /**
     * Gets the room number.
     * 
     * @return The room number.
     */
    public String getRoomNumber()
    {
        return mRoomNumber;
    }

    /**
     * Gets the room PIN code.
     * 
     * @return The room PIN code.
     */
    public String getRoomPinCode()
    {
        return mRoomPinCode;
    }

    /**
     * Gets the room PSTN number.
     * 
     * @return The room PSTN number.
     */
    public String getRoomPSTNNumber()
    {
        return mRoomPSTNNumber;
    }

    @Override
    public void initFromJson(JSONObject json)
    {
        JSONObject jsonObject = null;
                
        try
        {
            // Throws if the key is absent or not an object, and a null json throws
            // NullPointerException. Either way the outer catch logs it and all four fields keep
            // their previous values.
            jsonObject = json.getJSONObject("conference_details");
            
            if(jsonObject != null)
            {
                try
                {
                    // The catch takes any Exception, so a missing key only logs a warning and
                    // keeps this field's earlier value instead of stopping the remaining reads.
                    mConferenceId = jsonObject.getString("conference_id");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                
                try
                {
                    // The room number is taken from the "ip_access" key, and toJson writes it back
                    // under the same name.
                    mRoomNumber = jsonObject.getString("ip_access");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                
                try
                {
                    // The PSTN number uses the "pstn_access" key, matching the key used in toJson.
                    mRoomPSTNNumber = jsonObject.getString("pstn_access");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
                
                
                try
                {
                    mRoomPinCode = jsonObject.getString("pin_code");
                }
                catch (Exception e)
                {
                    KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson()
    {
        
        JSONObject jsonObject = new JSONObject();
        
        JSONObject jsonObjectDetails = new JSONObject();
        
        try
        {
            // In Android's org.json, putting a null value removes the key. A field that was never
            // read is therefore left out of the output instead of being written as null.
            jsonObjectDetails.put("conference_id", this.mConferenceId);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            jsonObjectDetails.put("ip_access", this.mRoomNumber);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            jsonObjectDetails.put("pstn_access", this.mRoomPSTNNumber);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            jsonObjectDetails.put("pin_code", this.mRoomPinCode);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try
        {
            // Using the same wrapper key as initFromJson lets this output be passed straight back
            // into initFromJson.
            jsonObject.put("conference_details", jsonObjectDetails);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        // Never null. If no field was ever set, the result is {"conference_details":{}}.
        return jsonObject;
    }

}
