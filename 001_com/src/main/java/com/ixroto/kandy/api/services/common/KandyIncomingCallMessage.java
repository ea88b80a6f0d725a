package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent incoming call from Kandy. It is corner stone for the new call.
 * Incoming Kandy call contains SDP that should be used to establish call. 
 *
 */
public class KandyIncomingCallMessage extends KandyCallEvent {

    private static final String TAG = KandyIncomingCallMessage.class.getSimpleName();
    private String mCallId;
    private String mSDP;

    public EventType getEventType() {
        return EventType.INCOMING_CALL;
    }

    /**
     * Accessor for id field.
     * @return call id
     */
    public String getCallId() {
        return mCallId;
    }

    /**
     * Accessor for id field.
     * @param callId additional call identification that must be hold, if you will need to reject call, use it for this
     */
    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    /**
     * Accessor for SDP field.
     * @return SDP content
     */
    public String getSDP() {
        return mSDP;
    }

    /**
     * Accessor for SDP field.
     * @param SDP content of SDP file returned from Kandy network element
     */
    public void setSDP(String SDP) {
        this.mSDP = SDP;
    }

    @Override
    public void initFromJson(JSONObject sdkMessageParams) {
        // Call fields are parsed after the base fields. A missing call_id or sdp leaves that field
        // unchanged (null on a new object) and is only logged.
        super.initFromJson(sdkMessageParams);

        try {
            this.mCallId = sdkMessageParams.getString("call_id");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  "+e.getLocalizedMessage());
        }

        try {
            this.mSDP = sdkMessageParams.getString("sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson:  "+e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        // Prints "no SDP" instead of null when the event carried none.
        if (null != mSDP){
            return "KandyIncomingCallMessage [mCallId=" + this.mCallId + " SDP :" + this.mSDP +"]" ;
        } else {
            return "KandyIncomingCallMessage [mCallId=" + this.mCallId + " no SDP"+"]" ;
        }

    }

    @Override
    public String getSessionId() {
        // The call id doubles as the session id, so events for the same call share one session id.
        return mCallId;
    }
}
