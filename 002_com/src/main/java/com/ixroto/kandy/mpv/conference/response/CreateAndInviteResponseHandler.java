/*
 * Parses the reply to a create-and-invite request: room details are read from the top level of the
 * reply, and the invitees that succeeded and failed from two nested objects. The listener gets the
 * room and both invitee groups on success, or a failure when the reply names no room at all.
 */
package com.ixroto.kandy.mpv.conference.response;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateAndInviteResponseHandler extends BaseResponseHandler {

    private final KandyMultiPartyConferenceCreateAndInviteListener createAndInviteListener;

    public CreateAndInviteResponseHandler(final KandyMultiPartyConferenceCreateAndInviteListener listener) {
        super(listener);
        this.createAndInviteListener = listener;
    }

    @Override
    public void parseResponse2(JSONObject obj) {
        KandyLog.d("KandyMultiPartyConferenceCreateAndInviteResponceHandler", "parseResponse:  " + obj);

        // Each of the three parts is parsed independently, so a missing invitees_success or
        // invitees_failures object is only logged and its holder is passed on without initFromJson
        // having run.
        KandyMultiPartyConferenceRoom room = new KandyMultiPartyConferenceRoom();
        room.initFromJson(obj);
        KandyMultiPartyConferenceSuccessfullInvitees success = new KandyMultiPartyConferenceSuccessfullInvitees();
        KandyMultiPartyConferenceFailedInvitees fails = new KandyMultiPartyConferenceFailedInvitees();
        try {
            success.initFromJson(obj.getJSONObject("invitees_success"));
         } catch (JSONException e1) {
            KandyLog.w("KandyMultiPartyConferenceCreateAndInviteResponceHandler", "parseResponse: " + e1.getLocalizedMessage());
        }
        try {
            fails.initFromJson(obj.getJSONObject("invitees_failures"));
        } catch (JSONException e1) {
            KandyLog.w("KandyMultiPartyConferenceCreateAndInviteResponceHandler", "parseResponse: " + e1.getLocalizedMessage());
        }
        // True only when conference id, room number and PSTN number are all empty; one non-empty
        // value is enough to count as success, e.g. a room number alone.
        boolean isNotEmpty = (TextUtils.isEmpty(room.getConferenceId()) && TextUtils.isEmpty(room.getRoomNumber())
                && TextUtils.isEmpty(room.getRoomPSTNNumber()));
        // With a null listener both branches are skipped and the parsed result is dropped.
        if (isNotEmpty && createAndInviteListener != null) {
            KandyLog.e("KandyMultiPartyConferenceCreateAndInviteResponceHandler", "parseResponse:  failed to parse respponse");
            createAndInviteListener.onRequestFailed(10501, "Failed to parse Multi Party Conference server response");
        } else if (createAndInviteListener != null) {
            createAndInviteListener.onRequestSuceeded(room, success, fails);
        }
    }
}
