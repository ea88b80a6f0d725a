package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the invitees of a multi party conference, grouped by the way they are invited
 * (chat URI, SMS or mail).
 */
public class KandyMultiPartyConferenceInvitees implements JsonSerializable
{
    /**
     * Holds the invitees of a conference by route. Used both to build the request body through
     * toJson and to read a server reply back through initFromJson.
     */
    private static final String TAG = KandyMultiPartyConferenceInvitees.class.getSimpleName();
    
    /**The list of participants to be added by Chat URI*/
    private ArrayList<KandyRecord> mInviteByChat;
    
    /**The list of participants to be added by SMS*/
    private ArrayList<String> mInviteBySMS;
    
    /**The list of participants to be added by mail*/
    private ArrayList<String> mInviteByMail;
    
    /**
     * Constructor of KandyMultiPartyConferenceInvitees.
     */
    public KandyMultiPartyConferenceInvitees()
    {
        
    }

    /**
     * Constructor of KandyMultiPartyConferenceInvitees.
     * 
     * @param inviteByChat
     *            List of chat uris to be invited.
     * @param inviteBySMS
     *            List of mobile phone numbers to be invited.
     * @param inviteByMail
     *            List of email addresses to be invited.
     */
    public KandyMultiPartyConferenceInvitees(ArrayList<KandyRecord> inviteByChat,
            ArrayList<String> inviteBySMS, ArrayList<String> inviteByMail)
    {
        // The lists are kept by reference, not copied, so later changes the caller makes to them
        // show up in toJson. Any of them may be null, which toJson treats as "route not sent".
        mInviteByChat = inviteByChat;
        mInviteBySMS = inviteBySMS;
        mInviteByMail = inviteByMail;
    }

    /**
     * Gets the invitees to be added by chat URI.
     * 
     * @return the invitees to be added by chat URI
     */
    public ArrayList<KandyRecord> getInviteByChat()
    {
        return mInviteByChat;
    }

    /**
     * Sets the invitees to be added by chat URI.
     * 
     * @param inviteByChat
     *            the new invitees to be added by chat URI.
     */
    public void setInviteByChat(ArrayList<KandyRecord> inviteByChat)
    {
        this.mInviteByChat = inviteByChat;
    }

    /**
     * Gets the invitees to be added by mobile phone number.
     * 
     * @return the invitees to be added by mobile phone number.
     */
    public ArrayList<String> getInviteBySMS()
    {
        return mInviteBySMS;
    }

    /**
     * Sets the invitees to be added by mobile phone number.
     * 
     * @param inviteBySMS
     *            the new invitees to be added by mobile phone number.
     */
    public void setInviteBySMS(ArrayList<String> inviteBySMS)
    {
        this.mInviteBySMS = inviteBySMS;
    }

    /**
     * Gets the invitees to be added by mail address.
     * 
     * @return the invitees to be added by mail address.
     */
    public ArrayList<String> getInviteByMail()
    {
        return mInviteByMail;
    }

    /**
     * Sets the invitees to be added by mail address.
     * 
     * @param inviteByMail
     *            the new invitees to be added by mail address.
     */
    public void setInviteByMail(ArrayList<String> inviteByMail)
    {
        this.mInviteByMail = inviteByMail;
    }

    /**
     * Each route is read in its own try block, so a missing or malformed key for one route is
     * logged and does not stop the other two from being read. Entries are appended to whatever
     * lists are already held, so calling this twice on the same object adds every invitee twice.
     */
    @Override
    public void initFromJson(JSONObject json)
    {
        try
        {
           KandyLog.d(TAG, "initFromJson:  " + json);
            
            JSONArray inviteBySMSArray = null;
            
            inviteBySMSArray = json.getJSONArray("invite_by_sms");
            
            // The returned list must be stored back. When mInviteBySMS was null,
            // convertInviteByOtherRoute creates a new list, and dropping the return value would
            // lose it.
            mInviteBySMS = convertInviteByOtherRoute(inviteBySMSArray, mInviteBySMS);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try
        {
            JSONArray inviteByMailArray = json.getJSONArray("invite_by_email");

            mInviteByMail = convertInviteByOtherRoute(inviteByMailArray, mInviteByMail);
        
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }

        try
        {
            JSONArray inviteByChatArray = json.getJSONArray("invite_by_chat");

            convertInviteByChat(inviteByChatArray);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    /**
     * Converts the JSONArray to array list
     * 
     * @param jsonObjectArray
     *            the json object array
     */
    private void convertInviteByChat(JSONArray jsonObjectArray)
    {
        JSONObject jsonObject;
        
        if (jsonObjectArray == null)
        {
            return;
        }
        
        for (int i = 0; i < jsonObjectArray.length(); i++)
        {
            // Reset to null on every pass, so a failed read in the first try leaves it empty and
            // the check below skips the entry instead of re-adding the previous invitee.
            String participant = null;
            try
            {
                jsonObject = jsonObjectArray.getJSONObject(i);
                participant = jsonObject.getString("invitee");
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
            }

            try
            {
                if (!TextUtils.isEmpty(participant))
                {
                    // KandyRecord can reject the string with KandyIllegalArgumentException. That
                    // single entry is then logged and dropped.
                    KandyRecord record = new KandyRecord(participant);
                    if (mInviteByChat == null)
                    {
                        mInviteByChat = new ArrayList<KandyRecord>();
                    }
                    mInviteByChat.add(record);
                }
            }
            catch (KandyIllegalArgumentException e)
            {
                KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
            }
        }
    }
    
    
    /**
     * Convert invitee list (SMS list or Mail list) from JSON.
     * 
     * @param jsonObjectArray
     *            invitation by SMS or mail in form of JSONArray (uri is stored at "invitee" field)
     * @param arrayList
     *            ArrayList to store list of participants.
     * @return the list holding the participants, created if the given one was null and an invitee was found.
     */
    private ArrayList<String> convertInviteByOtherRoute(JSONArray jsonObjectArray, ArrayList<String> arrayList)
    {
        JSONObject jsonObject;
        String participant = null;
        
        if (jsonObjectArray == null)
        {
            return arrayList;
        }
        
        for (int i = 0; i < jsonObjectArray.length(); i++)
        {
            try
            {
                jsonObject = jsonObjectArray.getJSONObject(i);
                participant = jsonObject.getString("invitee");

                if (!TextUtils.isEmpty(participant))
                {
                    if (arrayList == null)
                    {
                        arrayList = new ArrayList<String>();
                    }
                    arrayList.add(participant);
                }
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "convertInviteByOtherRoute:  " + e.getLocalizedMessage());

            }
        }

        return arrayList;
    }

    /**
     * Returns null when every list is null or empty, so callers must handle a null body. Once any
     * list has entries, empty non-null lists are still written as []. For example, chat empty and
     * SMS ["123"] gives {"invitees":{"invite_by_chat":[],"invite_by_sms":[{"invitee":"123"}]}}.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject jsonObjectInvitees = new JSONObject();
        JSONObject jsonObjectAll = null;
        boolean isSomeListNotEmpty = false;
        
        if (mInviteByChat != null)
        {
            try
            {
                // This is the first route checked, so it assigns the flag plain. The later routes
                // OR into it, and moving this block after them would overwrite their result.
                isSomeListNotEmpty = !mInviteByChat.isEmpty();
                
                JSONArray mInviteByChatJsonArray = parseInviteByUserId(mInviteByChat);
                jsonObjectInvitees.put("invite_by_chat", mInviteByChatJsonArray);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        if (mInviteBySMS != null)
        {
            isSomeListNotEmpty |= !mInviteBySMS.isEmpty();
            
            JSONArray mInviteBySMSJsonArray = parseInviteWithStringValue(mInviteBySMS);

            try
            {
                jsonObjectInvitees.put("invite_by_sms", mInviteBySMSJsonArray);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }

        if (mInviteByMail != null)
        {
            isSomeListNotEmpty |= !mInviteByMail.isEmpty();
            
            JSONArray mInviteByMailJsonArray = parseInviteWithStringValue(mInviteByMail);

            try
            {
                jsonObjectInvitees.put("invite_by_email", mInviteByMailJsonArray);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }
        
        if (isSomeListNotEmpty)
        {
            jsonObjectAll = new JSONObject();
            try
            {
                jsonObjectAll.put("invitees", jsonObjectInvitees);
            }
            catch (JSONException e)
            {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }
        
        return jsonObjectAll;
    }

    
    /**
     * Parses the Invitees array by user id.
     * 
     * @param array
     *            the array to be parsed.
     * @return the array of json objects.
     */
    private JSONArray parseInviteByUserId(ArrayList<KandyRecord> array)
    {
        JSONArray jsonArray = new JSONArray();
        // Each record is sent by its URI, wrapped as {"invitee": uri}. That is the same shape
        // convertInviteByChat reads back.
        for (KandyRecord invitee : array)
        {
            JSONObject jsonObject = parseInvitee(invitee.getUri());
            if (jsonObject != null)
            {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Parses the Invitees array with string value.
     * 
     * @param array
     *            the array to be parsed.
     * @return the array of json objects.
     */
    private JSONArray parseInviteWithStringValue(ArrayList<String> array)
    {
        JSONArray jsonArray = new JSONArray();
        for (String invitee : array)
        {

            JSONObject jsonObject = parseInvitee(invitee);
            if (jsonObject != null)
            {
                jsonArray.put(jsonObject);
            }
        }
        
        return jsonArray;
    }

    /**
     * Parses the invitee.
     * 
     * @param invitee
     *            the invitee to be parsed.
     * @return the JSON object.
     */
    private JSONObject parseInvitee(String invitee)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("invitee", invitee);
        }
        catch (JSONException e)
        {
            KandyLog.w(TAG, "parseInvitee:  " + e.getLocalizedMessage());
        }

        return jsonObject;
    }
}
