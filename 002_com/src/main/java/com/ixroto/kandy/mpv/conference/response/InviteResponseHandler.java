/*
 * Parses the reply to an invite request into the invitees that succeeded and those that failed,
 * and passes both to the invite listener. Unlike create-and-invite there is no failure branch
 * here: a reply lacking either group still ends in a success call.
 */
package com.ixroto.kandy.mpv.conference.response;

import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteResponseHandler extends BaseResponseHandler {

    private final KandyMultiPartyConferenceInviteListener inviteListener;

    public InviteResponseHandler(final KandyMultiPartyConferenceInviteListener listener) {
        super(listener);
        this.inviteListener = listener;
    }

    @Override
    public void parseResponse2(JSONObject obj) {
        KandyLog.d("KandyMultiPartyConferenceInviteHandler", "parseResponse:  " + obj);
        // Both helpers catch only JSONException, so a missing group yields an object that was
        // constructed but never initialised from JSON.
        KandyMultiPartyConferenceSuccessfullInvitees success = parseSuccessfulInvitees(obj);
        KandyMultiPartyConferenceFailedInvitees fails = parseFailedInvitees(obj);
        // The field holds the same listener given to the base class; when it is null the parsed
        // groups are dropped.
        if (inviteListener != null) {
            inviteListener.onRequestSuceeded(success, fails);
        }
    }

    /**
     * Returns a fresh holder on each call; the warning is logged under the same tag as
     * parseResponse2.
     */
    private static KandyMultiPartyConferenceFailedInvitees parseFailedInvitees(final JSONObject obj) {
        KandyMultiPartyConferenceFailedInvitees fails = new KandyMultiPartyConferenceFailedInvitees();
        try {
            fails.initFromJson(obj.getJSONObject("invitees_failures"));
        } catch (JSONException e1) {
            KandyLog.w("KandyMultiPartyConferenceInviteHandler", "parseResponse: " + e1.getLocalizedMessage());
        }
        return fails;
    }

    private static KandyMultiPartyConferenceSuccessfullInvitees parseSuccessfulInvitees(final JSONObject obj) {
        KandyMultiPartyConferenceSuccessfullInvitees success = new KandyMultiPartyConferenceSuccessfullInvitees();
        try {
            success.initFromJson(obj.getJSONObject("invitees_success"));
         } catch (JSONException e1) {
            KandyLog.w("KandyMultiPartyConferenceInviteHandler", "parseResponse: " + e1.getLocalizedMessage());
        }
        return success;
    }
}
