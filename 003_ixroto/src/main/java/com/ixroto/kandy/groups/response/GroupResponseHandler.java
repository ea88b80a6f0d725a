/*
 * Parses group responses from the server into KandyGroup objects and reports them to a listener.
 * parseResponse picks the list form when the body has a groups array and the single form
 * otherwise. Both forms go through parseGroup, which requires a group id, fills optional
 * attributes when present and builds the participant list via parseParticipant. JSON or record
 * errors raised while parsing become a failure with code 80000, sent to whichever listener is set;
 * a null body is reported through reportFailure.
 */
package com.ixroto.kandy.groups.response;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParticipant;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.base.JsonResponseHandler;
import com.ixroto.kandy.core.services.data.json.model.GroupImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupResponseHandler extends JsonResponseHandler {
    private static final String TAG = GroupResponseHandler.class.getSimpleName();
    /**
     * Only one of these two is set, by whichever constructor ran; the other stays null, so each
     * response reaches only the listener that was supplied.
     */
    private KandyGroupResponseListener groupListener;
    private KandyGroupsResponseListener groupsListener;


    /**
     * constructor
     *
     * @param listener response listener to be called when a response is received
     */
    public GroupResponseHandler(KandyGroupResponseListener listener) {
        super(listener);
        groupListener = listener;
    }

    /**
     * Used for group lists. With this constructor a body without a groups key is still parsed as
     * one group, but no success callback is made.
     */
    public GroupResponseHandler(KandyGroupsResponseListener listener) {
        super(listener);
        groupsListener = listener;

    }

    /**
     * Parses either a list of groups ("groups") or a single group.
     *
     * @param result the json object to be parsed
     */
    @Override
    public void parseResponse(JSONObject result) {
        // Check for failure in the body
        if (result == null) {
            reportFailure(501, " empty response");
            return;
        }

        try {
            if (result.has("groups")){
                JSONArray groups = result.getJSONArray("groups");
                List<KandyGroup> returnedGroups = new ArrayList<KandyGroup>(groups.length());
                // One group that fails to parse aborts the whole list, and groupsListener receives
                // a failure.
                for (int i=0; i<groups.length(); ++i) {
                    JSONObject groupInfo = groups.getJSONObject(i);
                    returnedGroups.add(parseGroup(groupInfo));
                }
                // An empty groups array still succeeds, with an empty list.
                if (groupsListener != null) {
                    groupsListener.onRequestSucceded(returnedGroups);
                }

            } else {
                // Any body without a groups key, including an error body, is treated as a single
                // group; if it lacks group_id it fails with 80000.
                KandyGroup returnedGroup = parseGroup(result);
                if (groupListener != null) {
                    groupListener.onRequestSucceded(returnedGroup);
                }

            }
        } catch (KandyIllegalArgumentException e) {
            // Both exception types get the same handling: the error is logged and the set listener
            // receives code 80000. reportFailure is not used here, unlike the null-body case.
            KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            if (groupListener != null) {
                groupListener.onRequestFailed(80000, "Invalid response from server");
            }
            if (groupsListener != null) {
                groupsListener.onRequestFailed(80000, "Invalid response from server");
            }
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
            if (groupListener != null) {
                groupListener.onRequestFailed(80000, "Invalid response from server");
            }
            if (groupsListener != null) {
                groupsListener.onRequestFailed(80000, "Invalid response from server");
            }
        }

        return;
    }

    private KandyGroup parseGroup(JSONObject result) throws JSONException, KandyIllegalArgumentException {
        KandyGroup returnedGroup = new KandyGroup();
        // group_id is mandatory: a missing id throws JSONException out of this method and fails
        // the whole response. The id is normalized before it is wrapped as a GROUP record.
        String groupId = KandyRecord.normalize(result.getString("group_id"));
        returnedGroup.setGroupId(new KandyRecord(groupId, KandyRecordType.GROUP));

        // Each optional attribute sits in its own try, so a missing or mistyped field only logs a
        // warning and leaves that attribute unset.
        try {
            returnedGroup.setGroupName(result.getString("group_name"));
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }

        try {
            JSONObject groupImage = result.getJSONObject("group_image");
            // org.json returns null from names() for an object with no keys, so an empty
            // group_image object sets no image.
            if (groupImage.names() != null) {
                GroupImage img = new GroupImage();
                img.initFromJson(groupImage);
                returnedGroup.setGroupImage(img);
            }
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }

        try {
            returnedGroup.setMaxMembers(result.getInt("max_members"));
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }

        try {
            // The Date constructor reads creation_time as milliseconds since the epoch; for
            // example, 1000 gives one second after the epoch.
            long creationTime = result.getLong("creation_time");
            returnedGroup.setCreationDate(new Date(creationTime));
        } catch(JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }

        try {
            returnedGroup.setGroupMute(result.getBoolean("muted"));
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }

        // Members are listed first and owners after them, with each owner flagged as admin. A
        // members entry that is not a JSON object throws and fails the whole group, while
        // parseParticipant returns null for one without a valid full_user_id.
        List<KandyGroupParticipant> members = new ArrayList<KandyGroupParticipant>();
        if(result.has("members")) {
            JSONArray participants = result.getJSONArray("members");
            for (int i=0; i<participants.length(); ++i){
                JSONObject participantInfo = participants.getJSONObject(i);
                members.add(parseParticipant(participantInfo));
            }
        }

        if(result.has("owners")){
            JSONArray owners = result.getJSONArray("owners");
            for (int i=0; i<owners.length(); ++i){
                JSONObject ownerInfo = owners.getJSONObject(i);
                KandyGroupParticipant owner = parseParticipant(ownerInfo);
                // parseParticipant returns null for an invalid entry
                if (owner != null) {
                    owner.setAdmin(true);
                }
                members.add(owner);
            }
        }

        returnedGroup.setGroupParticipants(members);
        return returnedGroup;
    }

    /**
     * Returns null when full_user_id is missing or the KandyRecord constructor rejects it. muted
     * is optional and only logged when absent, so the participant is still returned.
     */
    private KandyGroupParticipant parseParticipant(JSONObject participantInfo) {
        KandyGroupParticipant participant = null;
        try {
            String userId = participantInfo.getString("full_user_id");
            KandyRecord user = new KandyRecord(userId);
            participant = new KandyGroupParticipant(user);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
            return null;
        } catch (KandyIllegalArgumentException e) {
            KandyLog.w(TAG, "parseSingleGroup:  " + e.getLocalizedMessage(), e);
            return null;
        }

        try {
            participant.setMute(participantInfo.getBoolean("muted"));
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseSingleGroup:  " + ex.getLocalizedMessage());
        }
        return participant;
    }
}
