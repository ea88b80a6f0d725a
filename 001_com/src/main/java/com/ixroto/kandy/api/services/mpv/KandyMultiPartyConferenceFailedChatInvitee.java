/*
 * Error record for one chat invitee whose invitation failed. It pairs the error details from
 * KandyError with the destination as a KandyRecord. It is either built directly from values, or
 * built empty and then filled by initFromJson.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedChatInvitee extends KandyError {
  private static final String TAG = KandyMultiPartyConferenceFailedChatInvitee.class.getSimpleName();
  private KandyRecord mDesination;

  public KandyMultiPartyConferenceFailedChatInvitee(KandyRecord destination,String error,final int errorCode){
    super(error, errorCode);
    mDesination = destination;
  }

  /**
   * Empty form that KandyMultiPartyConferenceFailedInvitees creates before calling initFromJson.
   */
  public KandyMultiPartyConferenceFailedChatInvitee(){

  }


  public KandyRecord getDesination() {
    return mDesination;
  }

  @Override
  public void initFromJson(JSONObject jsonObject) {
    super.initFromJson(jsonObject);

    // If "invitee" is missing or KandyRecord rejects the id, a warning is logged and the
    // destination stays unchanged (null on an empty instance), while the error fields parsed by
    // super are kept.
    try {
      String id = jsonObject.getString("invitee");
      mDesination = new KandyRecord(id);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    } catch (KandyIllegalArgumentException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
    }
  }
}
