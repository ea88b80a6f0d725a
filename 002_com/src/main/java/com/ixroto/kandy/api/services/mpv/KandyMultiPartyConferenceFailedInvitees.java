/*
 * Turns a JSON object holding the arrays "invite_by_sms", "invite_by_email" and "invite_by_chat"
 * into three lists of per-invitee model objects, one list per route. initFromJson reads each array
 * in its own try block and passes it to a convert method. That method builds one model per array
 * element through the model's own initFromJson and appends it to the matching field. The lists
 * start null and are created lazily on the first element that parses, so a route whose key is
 * missing, or whose array is empty, leaves its field null. A second initFromJson call appends to
 * the existing lists rather than replacing them.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedInvitees implements JsonSerializable{
    
    private static final String TAG = "KandyMultiPartyConferenceFailedInvitees";
    
    /**
     * Stays null until a setter or the constructor supplies a list, or convertInviteByChat parses
     * a first element; the getter returns this same reference, so callers' changes to the list
     * show up here.
     */
    private ArrayList<KandyMultiPartyConferenceFailedChatInvitee> mInviteByChat;
    
    private ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> mInviteBySMS;
    
    private ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mInviteByMail;

    /**
     * Leaves all three lists null; initFromJson or the setters fill them.
     */
    public KandyMultiPartyConferenceFailedInvitees(){
        
    }
    
    /**
     * Constructs a KandyMultiPartyConferenceFailedInvitees
     * @param inviteByChat
     * @param inviteBySMS
     * @param inviteByMail
     */
    public KandyMultiPartyConferenceFailedInvitees(ArrayList<KandyMultiPartyConferenceFailedChatInvitee> inviteByChat,
            ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> inviteBySMS,
            ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> inviteByMail) {
        super();
        // Keeps the caller's lists by reference, so a later initFromJson appends into those same
        // lists when they are non-null.
        mInviteByChat = inviteByChat;
        mInviteBySMS = inviteBySMS;
        mInviteByMail = inviteByMail;
    }

    /**
     * Returns a list of KandyMultiPartyConferenceFailedChatInvitee
     * @return A ArrayList of the KandyMultiPartyConferenceFailedChatInvitee
     */
    public ArrayList<KandyMultiPartyConferenceFailedChatInvitee> getInviteByChat() {
        return mInviteByChat;
    }

    /**
     * Set a list of KandyMultiPartyConferenceFailedChatInvitee
     * @param inviteByChat
     */
    public void setInviteByChat(ArrayList<KandyMultiPartyConferenceFailedChatInvitee> inviteByChat) {
        mInviteByChat = inviteByChat;
    }

    /**
     * Returns a list of KandyMultiPartyConferenceFailedSMSInvitee
     * @return A ArrayList of the KandyMultiPartyConferenceFailedSMSInvitee
     */
    public ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> getInviteBySMS() {
        return mInviteBySMS;
    }

    /**
     * Set a list of KandyMultiPartyConferenceFailedSMSInvitee
     * @param inviteBySMS
     */
    public void setInviteBySMS(ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> inviteBySMS) {
        mInviteBySMS = inviteBySMS;
    }

    /**
     * Returns a list of KandyMultiPartyConferenceFailedEMailInvitee
     * @return A ArrayList of the KandyMultiPartyConferenceFailedEMailInvitee
     */
    public ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> getInviteByMail() {
        return mInviteByMail;
    }

    /**
     * Set a list of KandyMultiPartyConferenceFailedEMailInvitee
     * @param inviteByMail
     */
    public void setInviteByMail(ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> inviteByMail) {
        mInviteByMail = inviteByMail;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        // Each key has its own try, so a missing or non-array "invite_by_sms" (getJSONArray throws
        // JSONException) is only logged, and the e-mail and chat arrays are still read.
        try {
            KandyLog.d(TAG, "initFromJson:  " + jsonObj);
            JSONArray inviteBySMSArray = jsonObj.getJSONArray("invite_by_sms");
            // Passes the current field; convertInviteBySMS appends to it, or, when it is null,
            // creates a list and stores it in mInviteBySMS itself, because assigning only the
            // parameter would not reach the field.
            convertInviteBySMS(inviteBySMSArray, mInviteBySMS);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
        
        try {
            JSONArray inviteByMailArray = jsonObj.getJSONArray("invite_by_email");
            convertInviteByMail(inviteByMailArray, mInviteByMail);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
        
        try {
            JSONArray inviteByChatArray = jsonObj.getJSONArray("invite_by_chat");
            // Unlike the other two routes, the chat converter takes no list argument and works on
            // mInviteByChat directly.
            convertInviteByChat(inviteByChatArray);
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        
        return null;
    }
    
    private void convertInviteByChat(JSONArray inviteByChat){
        if (inviteByChat != null) {
            // An element that is not a JSON object makes getJSONObject throw; the catch logs it
            // and the loop goes on, so one bad element drops only that invitee.
            for(int i=0; i<inviteByChat.length(); i++){
                try {
                    JSONObject json = inviteByChat.getJSONObject(i);
                    KandyMultiPartyConferenceFailedChatInvitee model = new KandyMultiPartyConferenceFailedChatInvitee();
                    model.initFromJson(json);
                    // The list is created only after a model has been built, so an empty array
                    // leaves mInviteByChat null rather than empty.
                    if (mInviteByChat == null) {
                        mInviteByChat = new ArrayList<KandyMultiPartyConferenceFailedChatInvitee>();
                    }
                    mInviteByChat.add(model);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
                }
            }
        }
    }
    
    private void convertInviteByMail(JSONArray inviteByMail, ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> list){
        if (inviteByMail != null) {
            for(int i=0; i<inviteByMail.length(); i++){
                try {
                    JSONObject json = inviteByMail.getJSONObject(i);
                    KandyMultiPartyConferenceFailedEMailInvitee model = new KandyMultiPartyConferenceFailedEMailInvitee();
                    model.initFromJson(json);
                    // list is a local copy of the field reference; when it is null, the new list
                    // is also written to mInviteByMail and later iterations reuse it through the
                    // local variable. With a null field and two elements, the first creates the
                    // list and sets the field, the second adds to it, giving size 2.
                    if (list == null) {
                        list = new ArrayList<KandyMultiPartyConferenceFailedEMailInvitee>();
                        mInviteByMail = list;
                    }
                    list.add(model);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteByMail:  " + e.getLocalizedMessage());
                }
            }
        }
    }
    
    private void convertInviteBySMS(JSONArray inviteBySMS, ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> list){
        if (inviteBySMS != null) {
            for(int i=0; i<inviteBySMS.length(); i++){
                try {
                    JSONObject json = inviteBySMS.getJSONObject(i);
                    KandyMultiPartyConferenceFailedSMSInvitee model = new KandyMultiPartyConferenceFailedSMSInvitee();
                    model.initFromJson(json);
                    // Same lazy creation as the e-mail route: the new list is written back to
                    // mInviteBySMS, so models added here are visible through getInviteBySMS.
                    if (list == null) {
                        list = new ArrayList<KandyMultiPartyConferenceFailedSMSInvitee>();
                        mInviteBySMS = list;
                    }
                    list.add(model);
                } catch (JSONException e) {
                    KandyLog.w(TAG, "convertInviteBySMS:  " + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints each list through ArrayList.toString, so a null list shows as "null" and each
        // element uses its own toString.
        return "KandyMultiPartyConferenceFailedInvitees [mInviteByChat=" + mInviteByChat + ", mInviteBySMS="
                + mInviteBySMS + ", mInviteByMail=" + mInviteByMail + "]";
    }
}
