package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitee that could not be invited by SMS, with the error returned for it.
 */
public class KandyMultiPartyConferenceFailedSMSInvitee extends KandyError {
  private static final String TAG = KandyMultiPartyConferenceFailedSMSInvitee.class.getSimpleName();
  private String mDesination;


  public KandyMultiPartyConferenceFailedSMSInvitee(String destination,String error,final int errorCode){
         super(error, errorCode);
    mDesination = destination;
  }

  /**
   * Empty instance to be filled by initFromJson.
   */
  public KandyMultiPartyConferenceFailedSMSInvitee() {
  }


  public String getDesination() {
    return mDesination;
  }

  @Override
  public void initFromJson(JSONObject jsonObject) {
    super.initFromJson(jsonObject);
    // A missing "invitee" is only logged and leaves the destination null.
    try {
      mDesination = jsonObject.getString("invitee");
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }
  }
}
