/*
 * Groups failed invitations by channel: chat, SMS and e-mail. initFromJson reads each channel from
 * its own JSON array and converts it item by item into the matching failed-invitee type. Lists are
 * created lazily on the first parsed item, so after the no-arg constructor a channel whose array
 * is absent or empty keeps a null list. Parsing appends to any lists already present instead of
 * replacing them.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedInvitees implements JsonSerializable {
  private static final String TAG = KandyMultiPartyConferenceFailedInvitees.class.getSimpleName();

  /**
   * May be null until the constructor, a setter or the first parsed item supplies a list.
   */
  private ArrayList<KandyMultiPartyConferenceFailedChatInvitee> mInviteByChat;
  private ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> mInviteBySMS;
  private ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mInviteByMail;

  public KandyMultiPartyConferenceFailedInvitees() {

  }

  public KandyMultiPartyConferenceFailedInvitees(ArrayList<KandyMultiPartyConferenceFailedChatInvitee> chat, ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> sms, ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mail) {
    mInviteByChat = chat;
    mInviteBySMS = sms;
    mInviteByMail = mail;
  }

  public ArrayList<KandyMultiPartyConferenceFailedChatInvitee> getInviteByChat() {
    return mInviteByChat;
  }

  public void setInviteByChat(ArrayList<KandyMultiPartyConferenceFailedChatInvitee> mInviteByChat) {
    this.mInviteByChat = mInviteByChat;
  }

  public ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> getInviteBySMS() {
    return mInviteBySMS;
  }

  public void setInviteBySMS(ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> mInviteBySMS) {
    this.mInviteBySMS = mInviteBySMS;
  }

  public ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> getInviteByMail() {
    return mInviteByMail;
  }

  public void setInviteByMail(ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> mInviteByMail) {
    this.mInviteByMail = mInviteByMail;
  }

  @Override
  public void initFromJson(JSONObject data) {
    try {
      KandyLog.d(TAG, "initFromJson:  " + data);
      // Passes the field's current list; convertInviteBySMS writes the field back itself when it
      // has to create the list.
      convertInviteBySMS(data.getJSONArray("invite_by_sms"), mInviteBySMS);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }

    try {
      convertInviteByMail(data.getJSONArray("invite_by_email"), mInviteByMail);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }

    try {
      convertInviteByChat(data.getJSONArray("invite_by_chat"));
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }
  }

  @Override
  public JSONObject toJson() {
    return null;
  }

  /**
   * Works on mInviteByChat directly, unlike the other two converters, which take the list as a
   * parameter. An element that is not a JSON object is logged and skipped: for an array of three
   * where the second item is a string, the list gains two entries.
   */
  private void convertInviteByChat(JSONArray inviteByChat) {
    if (inviteByChat != null) {
      for (int index = 0; index < inviteByChat.length(); index++) {
        try {
          JSONObject chat = inviteByChat.getJSONObject(index);
          KandyMultiPartyConferenceFailedChatInvitee failed = new KandyMultiPartyConferenceFailedChatInvitee();
          failed.initFromJson(chat);
          // Lazy creation means an array with no elements leaves the field as it was.
          if (mInviteByChat == null) {
            mInviteByChat = new ArrayList<KandyMultiPartyConferenceFailedChatInvitee>();
          }
          mInviteByChat.add(failed);
        } catch (JSONException e) {
          KandyLog.w(TAG, "convertInviteByChat:  " + e.getLocalizedMessage());
        }
      }

    }
  }

  /**
   * invitees is a local copy of the reference. Adding to a non-null list changes the field's list
   * in place, but a newly created list must also be assigned to mInviteByMail, or the parsed
   * entries would stay only in the local variable.
   */
  private void convertInviteByMail(JSONArray inviteByMail, ArrayList<KandyMultiPartyConferenceFailedEMailInvitee> invitees) {
    if (inviteByMail != null) {
      for (int index = 0; index < inviteByMail.length(); index++) {
        try {
          JSONObject mail = inviteByMail.getJSONObject(index);
          KandyMultiPartyConferenceFailedEMailInvitee failed = new KandyMultiPartyConferenceFailedEMailInvitee();
          failed.initFromJson(mail);
          if (invitees == null) {
            invitees = new ArrayList<KandyMultiPartyConferenceFailedEMailInvitee>();
            // Ties the new list to the field so that later additions in this loop also reach it.
            mInviteByMail = invitees;
          }
          invitees.add(failed);
        } catch (JSONException e) {
          KandyLog.w(TAG, "convertInviteByMail:  " + e.getLocalizedMessage());
        }
      }
    }
  }

  /**
   * Same scheme as convertInviteByMail, for SMS entries: append to the passed list, or create one
   * and store it in mInviteBySMS.
   */
  private void convertInviteBySMS(JSONArray inviteBySMS, ArrayList<KandyMultiPartyConferenceFailedSMSInvitee> invitees) {
    if (inviteBySMS != null) {
      for (int index = 0; index < inviteBySMS.length(); index++) {
        try {
          JSONObject sms = inviteBySMS.getJSONObject(index);
          KandyMultiPartyConferenceFailedSMSInvitee failed = new KandyMultiPartyConferenceFailedSMSInvitee();
          failed.initFromJson(sms);
          if (invitees == null) {
            invitees = new ArrayList<KandyMultiPartyConferenceFailedSMSInvitee>();
            // Without this assignment the newly created list would be visible only inside this
            // method.
            mInviteBySMS = invitees;
          }
          invitees.add(failed);
        } catch (JSONException e) {
          KandyLog.w(TAG, "convertInviteBySMS:  " + e.getLocalizedMessage());
        }
      }
    }
  }

}
