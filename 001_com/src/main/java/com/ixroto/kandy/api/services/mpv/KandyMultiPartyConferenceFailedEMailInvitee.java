/*
 * Error record for one failed e-mail invitee, pairing KandyError details with the destination as a
 * plain string. It is filled either by the constructor or by initFromJson on an empty instance.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedEMailInvitee extends KandyError {
  private static final String TAG = KandyMultiPartyConferenceFailedEMailInvitee.class.getSimpleName();
  private String mDesination;

  public KandyMultiPartyConferenceFailedEMailInvitee(String destination,String error,final int errorCode){
      super(error, errorCode);
    mDesination = destination;
  }

  public KandyMultiPartyConferenceFailedEMailInvitee() {
  }

  public String getDesination() {
    return mDesination;
  }

  @Override
  public void initFromJson(JSONObject jsonObject) {
    super.initFromJson(jsonObject);
    // A missing "invitee" key is only logged; the destination stays unchanged and the error fields
    // from super are kept.
    try {
      mDesination = jsonObject.getString("invitee");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }
  }
}
