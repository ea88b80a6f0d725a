/*
 * Builds an error object for one SMS invitee: the KandyError parent fills its own fields from the
 * JSON, then the "invitee" string is kept as mDesination.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceFailedSMSInvitee extends KandyError{
    
    private static final String TAG = "KandyMultiPartyConferenceFailedSMSInvitee";

    private String mDesination;

    /**
     * Constructs a KandyMultiPartyConferenceFailedSMSInvitee
     * @param desination
     * @param errorMessage
     * @param errorCode
     */
    public KandyMultiPartyConferenceFailedSMSInvitee(String desination, String errorMessage, int errorCode) {
        // Passes the message and code to KandyError; mDesination is set only here or by
        // initFromJson.
        super(errorMessage, errorCode);
        mDesination = desination;
    }
    
    public KandyMultiPartyConferenceFailedSMSInvitee() {
        super();
    }

    /**
     * Returns the desination
     * @return A String representing the desination
     */
    public String getDesination() {
        return mDesination;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        // The parent parses first, so a missing "invitee" key still leaves the parent's fields
        // filled and keeps mDesination at its prior value, which is null after the no-argument
        // constructor.
        super.initFromJson(jsonObj);
        try {
            mDesination = jsonObj.getString("invitee");
        } catch (JSONException e1) {
            KandyLog.w(TAG, "initFromJson:  " + e1.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        // Prints only mDesination; the error message and code held by KandyError are left out.
        return "KandyMultiPartyConferenceFailedSMSInvitee [mDesination=" + mDesination
                + "]";
    }
}
