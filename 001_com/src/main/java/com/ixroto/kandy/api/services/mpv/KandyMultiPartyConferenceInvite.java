/*
 * Event for an incoming conference invitation. From one JSON payload it builds the room, the
 * sending contact and the destination contact. getEventType identifies the event as
 * CONFERENCE_INVITE.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.BaseKandyEvent;
import com.ixroto.kandy.eventhandling.EventType;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceInvite extends BaseKandyEvent {
  private static final String TAG = KandyMultiPartyConferenceInvite.class.getSimpleName();
  private KandyMultiPartyConferenceRoom mRoom;
  private KandyRecord mSender;
  private KandyRecord mDestination;

  @Override
  public EventType getEventType() {
    return EventType.CONFERENCE_INVITE;
  }

  @Override
  public void initFromJson(JSONObject data) {
    super.initFromJson(data);
    mRoom = new KandyMultiPartyConferenceRoom();
    mRoom.initFromJson(data);
    try {
      // The sender is a nested object, and only its "full_user_id" is used, as a contact record.
      String id = data.getJSONObject("sender").getString("full_user_id");
      mSender = new KandyRecord(id, KandyRecordType.CONTACT);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    } catch (KandyIllegalArgumentException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    }

    try {
        // Unlike the sender, the destination is a plain top-level string.
        String dest = data.getString("destination");
      mDestination = new KandyRecord(dest, KandyRecordType.CONTACT);
    } catch (JSONException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    } catch (KandyIllegalArgumentException e) {
      KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
    }
  }

  public KandyRecord getSender() {
    return mSender;
  }


  public KandyMultiPartyConferenceRoom getRoom() {
    return mRoom;
  }

  public KandyRecord getDestination() {
    return mDestination;
  }
}
