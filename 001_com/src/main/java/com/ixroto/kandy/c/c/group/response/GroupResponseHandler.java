/*
 * Turns a server response for group requests into KandyGroup objects and reports the result to the
 * listener the handler was built with. A response holding a "groups" array is parsed as a list for
 * the KandyGroupsResponseListener; any other response is parsed as a single group for the
 * KandyGroupResponseListener. parseGroup requires group_id and only logs each other missing group
 * field. parseParticipant drops a member that has no usable full_user_id. Parse errors that escape
 * are reported as code 80000.
 */
package com.ixroto.kandy.c.c.group.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.chat.media.ImageMediaItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used to parse request responses in the JSONObject format
 *
 */
public class GroupResponseHandler extends ResponseHandler {
    private static final String LOG_TAG = GroupResponseHandler.class.getSimpleName();

    /**
     * Exactly one of these two fields is set, depending on the constructor used. A response of the
     * other shape, such as "groups" arriving at a single-group handler, is parsed but reported to
     * nobody.
     */
    private KandyGroupResponseListener groupListener;
    private KandyGroupsResponseListener groupsListener;

    public GroupResponseHandler(KandyGroupResponseListener groupListener) {
        super(groupListener);
        this.groupListener = groupListener;
    }

    public GroupResponseHandler(KandyGroupsResponseListener groupsListener) {
        super(groupsListener);
        this.groupsListener = groupsListener;
    }

    @Override
    public void parseResponse(JSONObject response) {
        // A null response goes to the base handler's failure path with code 501 instead of to the
        // listeners directly.
        if (response == null) {
            handleFailure(501, " empty response");
            return;
        }


        try {
            if (response.has("groups")) {
                JSONArray groupsJson = response.getJSONArray("groups");
                List<KandyGroup> groups = new ArrayList<KandyGroup>(groupsJson.length());
                for (int i = 0; i < groupsJson.length(); i++) {
                    // A JSONException from any element aborts the whole list, so no partial result
                    // is delivered.
                    KandyGroup group = parseGroup(groupsJson.getJSONObject(i));
                    groups.add(group);
                }

                if (groupsListener != null) {
                    groupsListener.onRequestSucceded(groups);
                }
            } else {
                KandyGroup group = parseGroup(response);
                if (groupListener != null) {
                    groupListener.onRequestSucceded(group);
                }
            }
        } catch (KandyIllegalArgumentException e) {
        	KandyLog.e(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage(), e );
            if (groupListener != null) {
                groupListener.onRequestFailed(80000, "Invalid response from server");
            }
            if (groupsListener != null) {
                groupsListener.onRequestFailed(80000, "Invalid response from server");
            }
        } catch (JSONException e) {
        	KandyLog.e(LOG_TAG, "parseResponse:  " + e.getLocalizedMessage(), e );
            if (groupListener != null) {
                groupListener.onRequestFailed(80000, "Invalid response from server");
            }
            if (groupsListener != null) {
                groupsListener.onRequestFailed(80000, "Invalid response from server");
            }
        }

    }

    private KandyGroup parseGroup(JSONObject groupJson) throws JSONException, KandyIllegalArgumentException {
        KandyGroup group = new KandyGroup();
        
	        // group_id is the only mandatory field. If it is missing, the JSONException propagates
	        // to parseResponse and becomes failure 80000. The id is normalized before the GROUP
	        // record is built.
	        String groupid = groupJson.getString("group_id");
	        groupid = KandyRecord.normalize(groupid);
	        group.setGroupId(new KandyRecord(groupid, KandyRecordType.GROUP));
	        
	        try {
	            group.setGroupName(groupJson.getString("group_name"));
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleGroup:  " + e.getLocalizedMessage() );
	        }
	
	        try {
	            JSONObject groupImageJson = groupJson.getJSONObject("group_image");
	            // org.json's names() returns null for an empty object, so "group_image": {} leaves
	            // the group without an image.
	            if (groupImageJson.names() != null) {
	                ImageMediaItem image = new ImageMediaItem();
	                image.initFromJson(groupImageJson);
	                group.setGroupImage(image);
	            }
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleGroup:  " + e.getLocalizedMessage() );
	        }
	
	        try {
	            group.setMaxMembers(groupJson.getInt("max_members"));
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleGroup:  " + e.getLocalizedMessage() );
	        }
	        
	        try {
	            // The value is passed straight to Date(long), which reads it as milliseconds since
	            // the epoch.
	            long creationDate = groupJson.getLong("creation_time");
	            group.setCreationDate(new Date(creationDate));
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleGroup:  " + e.getLocalizedMessage() );
	        }
	
	        try {
	            group.setGroupMute(groupJson.getBoolean("muted"));
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleGroup:  " + e.getLocalizedMessage() );
	        }
	
	        List<KandyGroupParticipant> participants = new ArrayList<KandyGroupParticipant>();
	        // The members array is optional. A non-object entry makes getJSONObject throw, which
	        // fails the whole group.
	        if (groupJson.has("members")) {
	            JSONArray members = groupJson.getJSONArray("members");
	            for (int i = 0; i < members.length(); i++) {
	                KandyGroupParticipant participant = parseParticipant(members.getJSONObject(i));
	                if (null != participant) {
	                    participants.add(participant);
	                } else {
	                	KandyLog.e(LOG_TAG, "parseSingleGroup: null participant");
	                }
	            }
	        }

        // Owners are appended after the members and flagged as admin. A user listed in both arrays
        // therefore appears twice, once as an admin.
        if (groupJson.has("owners")) {
            JSONArray admins = groupJson.getJSONArray("owners");
            for (int i = 0; i < admins.length(); i++) {
                KandyGroupParticipant admin = parseParticipant(admins.getJSONObject(i));
                if (null != admin) {
                    admin.setAdmin(true);
                    participants.add(admin);
                } else {
                	KandyLog.e(LOG_TAG, "parseSingleGroup: null admin");
                }
            }
        }
        
        group.setGroupParticipants(participants);

        return group;
    }

    /**
     * Returns null instead of throwing when full_user_id is missing or rejected, so the caller can
     * skip that entry and keep the rest. The muted flag is optional.
     */
    private KandyGroupParticipant parseParticipant(JSONObject participantJson) {
    	KandyGroupParticipant participant = null;
    	
    		String participantRecord;
			try{
				participantRecord = participantJson.getString("full_user_id");
			} catch (JSONException e ){
				KandyLog.w(LOG_TAG, "parseSingleParticipant:  " + e.getLocalizedMessage() );
				return null;
			}
	    	
	        KandyRecord participantUri;
			try {
				// Built with the single-argument KandyRecord constructor, unlike the group id,
				// which passes GROUP explicitly.
				participantUri = new KandyRecord(participantRecord);
                participant = new KandyGroupParticipant(participantUri);
			} catch (KandyIllegalArgumentException e1) {
				KandyLog.w(LOG_TAG, "parseSingleParticipant:  " + e1.getLocalizedMessage(),e1 );
				return null;
			}
	        
	        try {
	            participant.setMute(participantJson.getBoolean("muted"));
	        } catch (JSONException e) {
	        	KandyLog.w(LOG_TAG, "parseSingleParticipant:  " + e.getLocalizedMessage() );
	        }
        

        return participant;
    }
    
}
