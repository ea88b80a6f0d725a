/*
 * Participant model that reads and writes a participant's id, nickname, call duration in seconds,
 * and audio and video media states to and from JSON; the two states sit in a nested "call_state"
 * object. initFromJson and toJson use the same key names. Each field is read or written in its own
 * try block, so one bad or missing key does not stop the others.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceParticipant implements IKandyMultiPartyConferenceParticipant, JsonSerializable {
	
	private static final String TAG = "KandyMultiPartyConferenceParticipant";

	/**
	 * Null until it is set by the one-argument constructor or by initFromJson.
	 */
	private String mParticipantId;
	
	/**
	 * Seconds, as read from "call_duration_in_seconds"; stays 0 if never parsed.
	 */
	private int mCallDuration;
	
	private String mNickName;
	
	private KandyMultiPartyConferenceParticipantCallMediaState mAudioState; 
	
	private KandyMultiPartyConferenceParticipantCallMediaState mVideoState; 
	
	public KandyMultiPartyConferenceParticipant(){

	}
	
	/**
	 * Sets only the id; the other fields keep their defaults until initFromJson runs.
	 */
	public KandyMultiPartyConferenceParticipant(String participantId){
	    mParticipantId = participantId;
	}
    
    @Override
    public String getParticipantId() {
        return mParticipantId;
    }

    @Override
    public int getCallDuration() {
        return mCallDuration;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public KandyMultiPartyConferenceParticipantCallMediaState getAudioState() {
        return mAudioState;
    }

    @Override
    public KandyMultiPartyConferenceParticipantCallMediaState getVideoState() {
        return mVideoState;
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        
        // Catching Exception rather than only JSONException means any failure here is just logged,
        // and the field keeps its previous value.
        try {
            mParticipantId = jsonObj.getString("participant_id");
        } catch (Exception e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        
        try {
            mNickName = jsonObj.getString("participant_nick_name");
        } catch (Exception e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        
        try {
            mCallDuration = jsonObj.getInt("call_duration_in_seconds");
        } catch (Exception e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
        
        try {
            // Both states are reset to NONE before the lookup, so a missing "call_state" object or
            // a missing sub-key yields NONE instead of an earlier value; if fromString throws for
            // audio, video stays NONE too.
            mAudioState = KandyMultiPartyConferenceParticipantCallMediaState.NONE;
            mVideoState = KandyMultiPartyConferenceParticipantCallMediaState.NONE;
            JSONObject json = jsonObj.getJSONObject("call_state");
            if(json.has("audio_state")){
                mAudioState = KandyMultiPartyConferenceParticipantCallMediaState.fromString(json.getString("audio_state"));
            }
            if(json.has("video_state")){
                mVideoState = KandyMultiPartyConferenceParticipantCallMediaState.fromString(json.getString("video_state"));
            }
        } catch (Exception e) {
            KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject model = new JSONObject();
        try {
            model.put("participant_id", mParticipantId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try {
            model.put("participant_nick_name", mNickName);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try {
            model.put("call_duration_in_seconds", mCallDuration);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        // The two states are nested in their own object under "call_state", mirroring
        // initFromJson; they are put as the enum objects themselves, and a null state leaves its
        // key out because org.json's put drops null values.
        JSONObject json = new JSONObject();
        try {
            json.put("audio_state", mAudioState);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            json.put("video_state", mVideoState);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        try {
            model.put("call_state", json);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        return model;
    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceParticipant [mParticipantId=" + mParticipantId + ", mCallDuration="
                + mCallDuration + ", mNickName=" + mNickName + ", mAudioState=" + mAudioState + ", mVideoState="
                + mVideoState + "]";
    }
}
