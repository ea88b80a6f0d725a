/*
 * Holds the people to invite to a conference, split by route: chat invitees as KandyRecord
 * objects, SMS and e-mail invitees as plain strings. toJson writes them as {"invitees":
 * {"invite_by_chat": [...], "invite_by_sms": [...], "invite_by_email": [...]}}, where each array
 * element is {"invitee": value} and chat entries use the record's URI. initFromJson reads the same
 * three array keys at the top level of the object it is given, appends the non-empty "invitee"
 * strings and wraps the chat ones in KandyRecord. getAllInvetees flattens the three routes into
 * one string list.
 */
package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceInvitees implements JsonSerializable{
    
    private static final String TAG = "KandyMultiPartyConferenceInvitees";
    
    private ArrayList<KandyRecord> mInviteByChat;
    
    private ArrayList<String> mInviteBySMS;
    
    private ArrayList<String> mInviteByMail;

    public KandyMultiPartyConferenceInvitees(){
        
    }
    
    /**
     * Constructs a KandyMultiPartyConferenceInvitees
     * @param inviteByChat
     * @param inviteBySMS
     * @param inviteByMail
     */
    public KandyMultiPartyConferenceInvitees(ArrayList<KandyRecord> inviteByChat, ArrayList<String> inviteBySMS,
            ArrayList<String> inviteByMail) {
        super();
        mInviteByChat = inviteByChat;
        mInviteBySMS = inviteBySMS;
        mInviteByMail = inviteByMail;
    }

    /**
     * Returns a new list on each call, with chat URIs first, then SMS, then e-mail, and skips null
     * routes; duplicates across routes are kept. For example, one chat record, SMS ["a","b"] and
     * null e-mail give [chatUri, "a", "b"].
     */
    public ArrayList<String> getAllInvetees(){
        ArrayList<String> invitee = new ArrayList<String>();
        if (mInviteByChat != null) {
            for(int i=0; i<mInviteByChat.size(); i++){
                invitee.add(mInviteByChat.get(i).getUri());
            }
        }
        if (mInviteBySMS != null) {
            invitee.addAll(mInviteBySMS);
        }
        if (mInviteByMail != null) {
            invitee.addAll(mInviteByMail);
        }
        return invitee;
    }
    
    /**
     * Returns a list of KandyRecord
     * @return A ArrayList of the KandyRecord
     */
    public ArrayList<KandyRecord> getInviteByChat() {
        return mInviteByChat;
    }

    /**
     * Set a list of KandyRecord
     * @param inviteByChat
     */
    public void setInviteByChat(ArrayList<KandyRecord> inviteByChat) {
        mInviteByChat = inviteByChat;
    }

    /**
     * Returns a list of String
     * @return A ArrayList of the String
     */
    public ArrayList<String> getInviteBySMS() {
        return mInviteBySMS;
    }

    /**
     * Set a list of String
     * @param inviteBySMS
     */
    public void setInviteBySMS(ArrayList<String> inviteBySMS) {
        mInviteBySMS = inviteBySMS;
    }

    /**
     * Returns a list of String
     * @return A ArrayList of the String
     */
    public ArrayList<String> getInviteByMail() {
        return mInviteByMail;
    }

    /**
     * Set a list of String
     * @param inviteByMail
     */
    public void setInviteByMail(ArrayList<String> inviteByMail) {
        mInviteByMail = inviteByMail;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        try {
            KandyLog.d(TAG, "initFromJson:  " + jsonObj);
            JSONArray inviteBySMSArray = jsonObj.getJSONArray("invite_by_sms");
            // The list is made only after getJSONArray succeeds, so a missing key leaves
            // mInviteBySMS null, while a present but empty array yields an empty non-null list;
            // convertInviteByOtherRoute needs a non-null list.
            if (mInviteBySMS == null) {
                mInviteBySMS = new ArrayList<String>();
            }
            convertInviteByOtherRoute(inviteBySMSArray, mInviteBySMS);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
        
        try {
            JSONArray inviteByMailArray = jsonObj.getJSONArray("invite_by_email");
            if (mInviteByMail == null) {
                mInviteByMail = new ArrayList<String>();
            }
            convertInviteByOtherRoute(inviteByMailArray, mInviteByMail);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
        
        try {
            JSONArray inviteByChatArray = jsonObj.getJSONArray("invite_by_chat");
            // Chat gets no pre-created list; convertInviteByChat creates mInviteByChat only when
            // it adds a first record.
            convertInviteByChat(inviteByChatArray);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
    }
    
    private void convertInviteByChat(JSONArray inviteByChat){
        if (inviteByChat != null) {
            for(int i=0; i<inviteByChat.length(); i++){
                // Reset for each element, so a failed read leaves null and the isEmpty check below
                // skips the element instead of reusing the previous invitee.
                String invitee = null;
                try {
                    JSONObject json = inviteByChat.getJSONObject(i);
                    invitee = json.getString("invitee");
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
                }
                try {
                    if (!TextUtils.isEmpty(invitee)) {
                        // The KandyRecord constructor can throw KandyIllegalArgumentException;
                        // that element is logged and dropped, and the loop continues.
                        KandyRecord record = new KandyRecord(invitee);
                        if (mInviteByChat == null) {
                            mInviteByChat = new ArrayList<KandyRecord>();
                        }
                        mInviteByChat.add(record);
                    }
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
                }
            }
        }
    }
    
    /**
     * Appends each non-empty "invitee" string from the array's objects to list, which must be
     * non-null; elements that are not objects or lack the key are logged and skipped.
     */
    private void convertInviteByOtherRoute(JSONArray jsonObjs, ArrayList<String> list){
        if (jsonObjs != null) {
            for(int i=0; i<jsonObjs.length(); i++){
                try {
                    JSONObject json = jsonObjs.getJSONObject(i);
                    String invitee = json.getString("invitee");
                    if(!TextUtils.isEmpty(invitee)){
                        list.add(invitee);
                    }
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByOtherRoute:  " + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject invitees = new JSONObject();
        
        // A null route is left out of the output entirely, while an empty list becomes an empty
        // JSON array.
        if (mInviteByChat != null) {
            JSONArray jsonInviteByUserId = this.parseInviteByUserId(mInviteByChat);
            try {
                invitees.put("invite_by_chat", jsonInviteByUserId);
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }
        
        if (mInviteBySMS != null) {
            JSONArray jsonInviteBySMS = this.parseInviteWithStringValue(mInviteBySMS);
            try {
                invitees.put("invite_by_sms", jsonInviteBySMS);
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
        }
        
        if (mInviteByMail != null) {
            JSONArray jsonInviteByMail = this.parseInviteWithStringValue(mInviteByMail);
            try {
                invitees.put("invite_by_email", jsonInviteByMail);
            } catch (JSONException e) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
            }
            
        }
        
        // The route map sits one level down, under "invitees", so a reader of this output finds
        // the route arrays inside that object.
        JSONObject entity = new JSONObject();
        try {
            entity.put("invitees", invitees);
        } catch (JSONException e) {
            KandyLog.w(TAG, "createRoomAndInviteContacts:  " + e.getLocalizedMessage());
        }
        return entity;
    }

    private JSONArray parseInviteByUserId(ArrayList<KandyRecord> inviteByUserId){
        JSONArray jsonInviteByUserId = new JSONArray();
        // Each KandyRecord is written by its URI, the same value getAllInvetees uses.
        for (KandyRecord invitees : inviteByUserId) {
            JSONObject invitee_jsonObj = this.parseInvitee(invitees.getUri());
            if(invitee_jsonObj != null){
                jsonInviteByUserId.put(invitee_jsonObj);
            }
        }
        return jsonInviteByUserId;
    }
    
    private JSONArray parseInviteWithStringValue(ArrayList<String> invitee){
        JSONArray jsonInviteWithInvitee = new JSONArray();
        for (String inviteeId : invitee) {
            JSONObject invitee_jsonObj = this.parseInvitee(inviteeId);
            if(invitee_jsonObj != null){
                jsonInviteWithInvitee.put(invitee_jsonObj);
            }
        }
        return jsonInviteWithInvitee;
    }
    
    /**
     * Always returns a new object; org.json's put with a null value removes the key, so a null
     * invitee yields {} in the array.
     */
    private JSONObject parseInvitee(String invitee){
        JSONObject entity = new JSONObject();
        try {
            entity.put("invitee", invitee);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseInvitee:  " + e.getLocalizedMessage());
        }
        return entity;
    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceInvitees [mInviteByChat=" + mInviteByChat + ", mInviteBySMS="
                + mInviteBySMS + ", mInviteByMail=" + mInviteByMail + "]";
    }
}
