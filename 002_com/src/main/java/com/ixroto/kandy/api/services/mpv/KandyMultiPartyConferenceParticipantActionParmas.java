/*
 * Request-body builder for acting on one conference participant: it carries a participant id and
 * an action type, set by the constructor or the setters, and toJson writes them as
 * "participant_id" and "action". Only toJson and toString read the two fields.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyMultiPartyConferenceParticipantActionParmas implements JsonSerializable{

	private static final String TAG = "KandyMultiPartyConferenceParticipantActionParmas";
    private String mParticipantId;
    /**
     * toJson writes this under "action"; a null value makes put drop that key.
     */
    private KandyMultiPartyConferenceActionType mActionType;

    
    /**
     * Constructs a KandyMultiPartyConferenceParticipantActionParmas with ParticipantId and KandyMultiPartyConferenceActionType.
     * @param ParticipantId
     * @param actionType
     */
    public KandyMultiPartyConferenceParticipantActionParmas(String ParticipantId,
                                             KandyMultiPartyConferenceActionType actionType){
        this.mParticipantId = ParticipantId;
        this.mActionType = actionType;
    }
    
    /**
     * Set the participantId. 
     * @param participantId
     */
    public void setParticipantId(String participantId){
        this.mParticipantId = participantId;
    }
    
    /**
     * Set the kandyMultiPartyConferenceActionTypes.
     * @param kandyMultiPartyConferenceActionTypes
     */
    public void setActionType(KandyMultiPartyConferenceActionType kandyMultiPartyConferenceActionTypes){
        this.mActionType = kandyMultiPartyConferenceActionTypes;
    }
    
    @Override
    public String toString() {
        return "ParticipantActionParmas [ParticipantId=" + mParticipantId + ", ActionType=" + mActionType + "]";
    }

    @Override
    public void initFromJson(JSONObject jsonObj) {
        
    }

    @Override
    public JSONObject toJson() {
        // Each put has its own try, so a failure on one key still returns the object with the
        // other key; a null participant id or action type simply leaves that key out.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("participant_id", mParticipantId);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        
        try {
            requestBody.put("action", mActionType);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage());
        }
        return requestBody;    
    }
}
