/*
 * Turns chat-group operations into REST requests against the configured host through one shared
 * GroupService instance. Each public request method first reads the user access token and checks
 * its arguments, reporting problems straight to the listener as 510 (no token) or 511 (bad
 * argument). Past the checks, it builds QueryParams holding the token and either a JSON body or
 * extra query parameters, then passes them to HttpRequests with a response handler that wraps the
 * listener. Creating or updating a group with a new image runs in two steps: MediaTransferManager
 * uploads the file first, and only its success callback sends the group request. Image and
 * thumbnail downloads first fetch the group through getGroup, then point the image item at a local
 * path before MediaTransferManager downloads it.
 */
package com.ixroto.kandy.services.groups.impl;

import android.net.Uri;

import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.c.c.group.response.GroupResponseHandler;
import com.ixroto.kandy.chat.media.FileItem;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.media.transfer.MediaTransferManager;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyGroupUploadProgressListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.c.group.GroupNotificationDispatcher;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; the private constructor leaves getInstance as the only way to obtain
 * it.
 */
public class GroupService extends GroupNotificationDispatcher {

    /**
     * Log lines from this class carry this class's simple name as their tag.
     */
    private static final String TAG = GroupService.class.getSimpleName();

    /**
     * Holds the single shared instance. It stays null until the first getInstance call and is not
     * reset afterwards.
     */
    private static GroupService instance;

    /**
     * Created once in the constructor and returned as the same object by every getGroupSettings
     * call.
     */
    private KandyGroupSettings settings;

    /**
     * Private, so only getInstance creates the instance. The settings object is made here, so it
     * exists before any caller can reach getGroupSettings.
     */
    private GroupService() {
        KandyLog.d(TAG, "initialize " + TAG);
        settings = new KandyGroupSettings();
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time cannot both see null
     * and build two instances.
     */
    public synchronized static GroupService getInstance() {
        if (instance == null) {
            instance = new GroupService();
        }
        return instance;

    }
        
        
    /**
     * Validates the token and then groupParams, reporting 510 or 511 to the listener and returning
     * on failure. A null listener just means failures are logged and not reported. With an image
     * the request waits for the upload; without one it is sent at once.
     */
    public void createGroup(final KandyGroupParams groupParams ,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, "createGroup: groupParams: " + groupParams);
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // Every public request method does this same check first, so a missing user token stops
        // the call before any request or upload starts.
        if (accessToken == null) {
            KandyLog.e(TAG, "createGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        // Check params
        if (groupParams == null) {
            KandyLog.e(TAG, "createGroup:  invalid group params");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group params");
            }
            return;
        }

        // Create params  
        QueryParams params = RequestUtils.createParams(accessToken);

        // Create group
        if (groupParams.getGroupImage() != null) {
            // getGroupImage decides the path here. updateGroup and updateGroupImage decide by
            // getImageUri and REMOVE_IMAGE instead.
            uploadImageAndCreateGroup(params, groupParams, listener);
        } else {
            sendCreateGroup(params, groupParams, listener);
        }

    }

    /**
     * Takes a KandyResponseListener instead of a group listener, and its SimpleResponseHandler
     * reports only success or failure, with no KandyGroup.
     */
    public void destroyGroup(final KandyRecord group,
            final KandyResponseListener listener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "destroyGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        // Check params
        if (group == null) {
            KandyLog.e(TAG, "destroyGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        // The record's user name serves as the group id, as in every other request here. For a
        // DELETE it travels as a query parameter, not in a body.
        params.add("group_id", group.getUserName());

        // The body argument is null, so group_id in the query string is all the server gets to
        // name the group.
        HttpRequests.delete(getBaseUrl(), getGroupUrl(), params, null,
                new SimpleResponseHandler(listener));

    }

    /**
     * Builds the create body from the optional name and image and POSTs it to the groups
     * collection. It runs only after createGroup has checked the token and params, either directly
     * or from the upload success callback.
     */
    private void sendCreateGroup(final QueryParams params, final KandyGroupParams groupParams,
            final KandyGroupResponseListener listener) {
        // create request body
        JSONObject jsonObject = new JSONObject();

        try {
            // A null name leaves group_name out of the body, so the group may be created with just
            // an image, or with neither field.
            if (groupParams.getGroupName() != null) {
                jsonObject.put("group_name", groupParams.getGroupName());
            }

            JSONObject imageJsonObject = null;
            if (groupParams.getGroupImage() != null) {
                // The image is cast to ImageMediaItem. Any other item type would throw
                // ClassCastException here, outside the JSONException catch.
                ImageMediaItem item = ((ImageMediaItem) groupParams.getGroupImage());
                imageJsonObject = item.toJson();
            }

            if (imageJsonObject != null) {
                jsonObject.put("group_image", imageJsonObject);
            }
        } catch (JSONException e) {
            // A JSONException while building the body goes to the listener as 501 with the fixed
            // message shown. The request is then not sent.
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // POST goes to the collection path (.../users/chatgroups), not to the single-group path.
        // GroupResponseHandler delivers the result to the listener.
        HttpRequests.post(getBaseUrl(), getGroupsUrl(), params, jsonObject, new GroupResponseHandler(
                listener));

    }

    /**
     * Upload step of group creation. The same params and groupParams are captured by the callback
     * and reused for the create request, which is sent only once the upload reports success.
     */
    private void uploadImageAndCreateGroup(final QueryParams params,
            final KandyGroupParams groupParams, final KandyGroupResponseListener listener) {
        MediaTransferManager manager = MediaTransferManager.getInstance();

        // upload the group image first
        manager.uploadFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {

            // Upload failure ends the creation. The upload's own code and message go to the
            // listener unchanged, and no create request is sent.
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG,
                        TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestFailed(): "
                        + responseCode + " error: " + err);

                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }

            }

            // The create request is sent only from here, so a group with an image is never created
            // before its file upload has succeeded.
            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestSucceded()");

                sendCreateGroup(params, groupParams, listener);

            }

            // Only listeners that also implement KandyGroupUploadProgressListener receive upload
            // progress. Plain group listeners hear only the final result.
            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                KandyLog.d(TAG,
                        TAG + "createGroup():uploadAndCreate():uploadKandyFile():onProgressUpdate: " + progress.getProgress());
                // extended listener for group to know the file uploaded
                if (listener != null && listener instanceof KandyGroupUploadProgressListener) {
                    ((KandyGroupUploadProgressListener) listener).onProgressUpdate(progress);
                }
            }
        });
    }


    /**
     * Same body layout as sendCreateGroup, plus group_id, sent as a PUT to the single-group path.
     * Fields that are null in groupParams are left out of the body.
     */
    private void sendUpdateGroup(final KandyRecord group, final QueryParams params, final KandyGroupParams groupParams,
            final KandyGroupResponseListener resposeListener) {
        // create request body
        JSONObject jsonObject = new JSONObject();

        try {
            // For updates group_id goes in the JSON body. The GET and DELETE calls put it in the
            // query string.
            jsonObject.put("group_id", group.getUserName());

            if (groupParams.getGroupName() != null) {
                jsonObject.put("group_name", groupParams.getGroupName());
            }

            JSONObject imageJsonObject = null;
            if (groupParams.getGroupImage() != null) {
                // Unlike creation, the image is cast to FileItem here. Any other item type would
                // throw ClassCastException outside the JSONException catch.
                imageJsonObject = ((FileItem) groupParams.getGroupImage()).toJson();
            }

            if (imageJsonObject != null) {
                jsonObject.put("group_image", imageJsonObject);
            }
        } catch (JSONException e) {
            // Body-building failure is reported as 501 and the PUT is skipped, matching
            // sendCreateGroup.
            if (resposeListener != null) {
                resposeListener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // PUT on .../chatgroups/chatgroup. GroupResponseHandler delivers the updated group to the
        // listener.
        HttpRequests.put(getBaseUrl(), getGroupUrl(), params, jsonObject, new GroupResponseHandler(
                resposeListener));
    }

    /**
     * Update counterpart of uploadImageAndCreateGroup. Upload failure is passed through with its
     * own code, and success triggers sendUpdateGroup with the captured group, params and
     * groupParams.
     */
    private void uploadImageAndUpdateGroup(final KandyRecord group, final QueryParams queryParams,
            final KandyGroupParams groupParams,
            final KandyGroupResponseListener reposeListener) {
        MediaTransferManager manager = MediaTransferManager.getInstance();

        // upload the group image first
        manager.uploadFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG,
                        TAG + ":updateGroup():uploadKandyFile():onRequestFailed(): "
                        + responseCode + " error: " + err);

                if (reposeListener != null) {
                    reposeListener.onRequestFailed(responseCode, err);
                }

            }

            // The update request is sent only after the image upload succeeds, so the group never
            // points at an image that failed to upload.
            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, TAG + ":updateGroup():uploadKandyFile():onRequestSucceded() - upload file succeeded");

                sendUpdateGroup(group, queryParams, groupParams, reposeListener);

            }

            // Progress is forwarded before it is logged, and only to listeners that also implement
            // KandyGroupUploadProgressListener.
            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                // extended listener for group to know the file uploaded
                if (reposeListener != null
                        && reposeListener instanceof KandyGroupUploadProgressListener) {
                    ((KandyGroupUploadProgressListener) reposeListener).onProgressUpdate(progress);
                }

                KandyLog.d(TAG,
                        TAG + ":updateGroup():uploadKandyFile():onProgressUpdate: " + progress.getProgress());
            }
        });
    }
    
    /**
     * Checks run in order: token (510), then groupParams, then group (both 511). The first failure
     * is the only one reported.
     */
    public void updateGroup(final KandyRecord group,
            final KandyGroupParams groupParams, final KandyGroupResponseListener listener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        // Check params
        if (groupParams == null) {
            KandyLog.e(TAG, "updateGroup:  groupParams is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid groupParams");
            }
            return;
        }

        // The group is checked after groupParams. A call with both null reports "invalid
        // groupParams", not "invalid group id".
        if (group == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        // An upload happens only when an image uri is set and is not the REMOVE_IMAGE marker. A
        // null uri or REMOVE_IMAGE goes straight to sendUpdateGroup with no file transfer.
        if (groupParams.getImageUri() != null
                && !KandyGroupParams.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            uploadImageAndUpdateGroup(group, params, groupParams, listener);
        } else {
            sendUpdateGroup(group, params, groupParams, listener);
        }

    }

    /**
     * Name-only update. It never uploads, and it checks the group before the name, unlike
     * updateGroup's order.
     */
    public void updateGroupName(final KandyRecord group, final String name,
            final KandyGroupResponseListener listener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Check params
        if (name == null) {
            KandyLog.e(TAG, "updateGroup:  groupName is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group name");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        // create group params object out of the name string
        KandyGroupParams groupParams = new KandyGroupParams();
        // Only the name is set on a fresh KandyGroupParams, so group_name alone is added to the
        // body next to group_id.
        groupParams.setGroupName(name);

        // No image is set on these params, so this goes straight to the PUT with no upload step.
        sendUpdateGroup(group, params, groupParams, listener);

    }

    /**
     * Image-only update that wraps the uri in a new KandyGroupParams. deleteGroupImage also calls
     * this with the REMOVE_IMAGE uri.
     */
    public void updateGroupImage(final KandyRecord group, final Uri imgUri,
            final KandyGroupResponseListener listener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Check params
        if (imgUri == null) {
            KandyLog.e(TAG, "updateGroup:  groupImageItem is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group image");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        // create group params object out of the image uri
        KandyGroupParams groupParams = new KandyGroupParams();
        // setGroupImageUri may reject the uri with KandyIllegalArgumentException. That is reported
        // as 511 "invalid group image", and no request is made.
        try {
            groupParams.setGroupImageUri(imgUri);
        } catch (KandyIllegalArgumentException e) {
            e.printStackTrace();
            if (listener!=null){
                listener.onRequestFailed(511, "invalid group image");
            }
            return;   
        }
        // Same test as updateGroup. A real image uri is uploaded first, while REMOVE_IMAGE (from
        // deleteGroupImage) goes straight to sendUpdateGroup.
        if (groupParams.getImageUri() != null
                && !KandyGroupParams.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            uploadImageAndUpdateGroup(group, params, groupParams, listener);
        } else {
            sendUpdateGroup(group, params, groupParams, listener);
        }

    }

    /**
     * POSTs the participants' uris as a members array to .../chatgroup/members. A null or empty
     * list is rejected with 511 before any request.
     */
    public void addParticipants(final KandyRecord group, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {
        // Logs before the null checks. String concatenation prints null for a missing group or
        // list, so this line cannot throw.
        KandyLog.d(TAG, "addParticipants: groupId: " + group + " participants: " + participants);

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "addParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "addParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Check params
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "addParticipants:  invalid participants params");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants params");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONArray jsonArray = new JSONArray();
        // Each participant contributes its getUri value, in list order. Elements must be non-null,
        // since a null record throws NullPointerException here. Duplicates are sent as they are.
        for (KandyRecord partc : participants) {
            jsonArray.put(partc.getUri());
        }

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("group_id", group.getUserName());
            jsonObject.put("members", jsonArray);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // POST with the body holding group_id and members, and a GroupResponseHandler for the
        // resulting group.
        HttpRequests.post(getBaseUrl(), getMembersUrl(), params, jsonObject, new GroupResponseHandler(
                listener));
    }

    /**
     * Removes participants with a DELETE. The member list travels in the query string because no
     * body is sent.
     */
    public void removeParticipants(final KandyRecord group, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":removeParticipants: participants removed");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "removeParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "removeParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Check params
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "removeParticipants:  invalid participants params");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants params");
            }
            return;
        }

        // The list was checked non-empty above, so the array has at least one uri, each taken in
        // list order.
        JSONArray jsonArray = new JSONArray();
        for (KandyRecord record : participants) {
            jsonArray.put(record.getUri());
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        params.add("group_id", group.getUserName());
        // The array is serialized into one query value. For participants with uris u1 and u2,
        // members becomes ["u1","u2"].
        params.add("members", jsonArray.toString());

        // The body argument is null, so group_id and members in the query string name both the
        // group and the members to remove.
        HttpRequests.delete(getBaseUrl(), getMembersUrl(), params, null,
                new GroupResponseHandler(listener));
    }

    /**
     * PUT to .../chatgroup/mute with group_id and mute set to true. There is no participant list,
     * unlike muteParticipants.
     */
    public void muteGroup(final KandyRecord group,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":muteGroup: group muted");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "muteGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "muteGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONObject jsonObject = new JSONObject();
        try {

            // A JSON boolean true, not a string. unmuteGroup sends the same body with false.
            jsonObject.put("group_id", group.getUserName());
            jsonObject.put("mute", true);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // GroupResponseHandler delivers the group to the listener after the mute request.
        HttpRequests.put(getBaseUrl(), getMuteUrl(), params, jsonObject, new GroupResponseHandler(
                listener));
    }

    /**
     * Same request as muteGroup, but with "mute": false.
     */
    public void unmuteGroup(final KandyRecord group,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":unmuteGroup: group unmuted");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "unmuteGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "unmuteGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("group_id", group.getUserName());
            jsonObject.put("mute", false);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequests.put(getBaseUrl(), getMuteUrl(), params, jsonObject, new GroupResponseHandler(
                listener));

    }

    /**
     * Mutes chosen members with a PUT to .../chatgroup/members/mute. The body holds group_id, mute
     * true and the members' uris.
     */
    public void muteParticipants(final KandyRecord group, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":muteParticipants(): group participants muted");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "muteParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // A null or empty list gives 511 with its own message. The log text is the same as for the
        // group check above.
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants list - null or empty");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("group_id", group.getUserName());
            jsonObject.put("mute", true);

            // The members array is built inside the try, so a JSONException from putting it into
            // the object is reported as 501 like the other fields.
            JSONArray jsonArray = new JSONArray();
            for (KandyRecord record : participants) {
                jsonArray.put(record.getUri());
            }
            jsonObject.put("members", jsonArray);

        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // The same members/mute path also serves unmuteParticipants, which only flips the mute
        // flag.
        HttpRequests.put(getBaseUrl(), getMembersMuteUrl(), params, jsonObject, new GroupResponseHandler(
                listener));

    }

    /**
     * Same request as muteParticipants, but with "mute": false.
     */
    public void unmuteParticipants(final KandyRecord group, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":unmuteParticipants(): group participants unmuted");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "unmuteParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants list - null or empty");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("group_id", group.getUserName());
            jsonObject.put("mute", false);

            JSONArray jsonArray = new JSONArray();
            for (KandyRecord record : participants) {
                jsonArray.put(record.getUri());
            }
            jsonObject.put("members", jsonArray);

        } catch (JSONException e) {

            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequests.put(getBaseUrl(), getMembersMuteUrl(), params, jsonObject, new GroupResponseHandler(
                listener));

    }

    /**
     * Sends a GET to the chatgroup endpoint with group_id as a query parameter. Its
     * GroupResponseHandler delivers a KandyGroup, and downloadGroupImage and downloadGroupThumbnail
     * rely on that result.
     */
    public void getGroup(final KandyRecord group,
            final KandyGroupResponseListener listener) {
        KandyLog.d(TAG, TAG + ":getGroupById()");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getGroupById:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "getGroupById:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        params.add("group_id", group.getUserName());

        HttpRequests.get(getBaseUrl(), getGroupUrl(), params, null, new GroupResponseHandler(
                listener));

    }

    /**
     * Lists every group of the user with a GET on the collection path. The token is the only
     * check, since no group argument is needed.
     */
    public void getAllGroups(final KandyGroupsResponseListener listener) {
        KandyLog.d(TAG, "getMyGroups: ");

        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getMyGroups:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);

        // The same GroupResponseHandler type as the single-group calls, here built around a
        // KandyGroupsResponseListener so the result is a list of groups.
        HttpRequests.get(getBaseUrl(), getGroupsUrl(), params, null, new GroupResponseHandler(
                listener));
    }

    /**
     * The current user leaves the group with a DELETE on .../members/membership. A
     * SimpleResponseHandler reports only success or failure.
     */
    public void leaveGroup(final KandyRecord group,
            final KandyResponseListener responseListener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Logged only after the null check, because group.getUri() would throw on a null group.
        KandyLog.d(TAG, TAG + ":leaveGroup: group " + group.getUri());

        QueryParams params = RequestUtils.createParams(accessToken);

        params.add("group_id", group.getUserName());

        // No body is sent. group_id in the query string is the only argument besides the token.
        HttpRequests.delete(getBaseUrl(), getMembershipUrl(), params, null,
                new SimpleResponseHandler(responseListener));

    }

    /**
     * Fetches the group through getGroup, which sends a GET for the group. It then points the
     * group image's local uri at the download path and downloads the full image. override is
     * passed to downloadFile unchanged. No group in the response gives 80001, a group without an
     * image gives 80003, and fetch failures are forwarded with their own code.
     */
    public void downloadGroupImage(final KandyRecord group, final boolean override,
            final KandyResponseProgressListener progressListener) {
        getGroup(group, new KandyGroupResponseListener() {

            @Override
            public void onRequestFailed(int code, String err) {
                if (progressListener != null) {
                    progressListener.onRequestFailed(code, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {
                if (kandyGroup != null) {

                    if (kandyGroup.getImage() != null) {
                        // getGroupImageFile reads kandyGroup.getImage(), which is why it is called
                        // only inside this non-null branch.
                        IKandyImageItem image = kandyGroup.getImage();
                        ((ImageMediaItem) image).setLocalDataUri(Uri.fromFile(getGroupImageFile(
                                kandyGroup, false)));

                        // The override flag is passed through, and progress and the result go
                        // straight to the caller's listener through MediaTransferManager.
                        MediaTransferManager.getInstance().downloadFile(image, override,
                                progressListener);
                    } else {
                        if (progressListener != null) {
                            progressListener.onRequestFailed(80003,
                                    "No Image to download");
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onRequestFailed(
                                80001,
                                "Invalid response from server while creating group");
                    }
                }

            }
        });
    }

    /**
     * Same flow as downloadGroupImage, but the thumbnail path is set (thumbnail flag true) and
     * downloadFileThumbnail fetches the requested size. A group without an image gives 80002 here,
     * not 80003.
     */
    public void downloadGroupThumbnail(final KandyRecord group, final KandyThumbnailSize size,
            final KandyResponseProgressListener progressListener) {
        getGroup(group, new KandyGroupResponseListener() {

            @Override
            public void onRequestFailed(int code, String err) {
                if (progressListener != null) {
                    progressListener.onRequestFailed(code, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {
                if (kandyGroup != null) {

                    if (kandyGroup.getImage() != null) {
                        IKandyImageItem image = kandyGroup.getImage();

                        ((ImageMediaItem) image).setLocalThumbnailUri(Uri.fromFile(getGroupImageFile(
                                kandyGroup, true)));
                        
                        // size picks the thumbnail to fetch. There is no override flag here,
                        // unlike downloadGroupImage.
                        MediaTransferManager.getInstance().downloadFileThumbnail(image, size,
                                progressListener);
                    } else {
                        if (progressListener != null) {
                            progressListener.onRequestFailed(80002,
                                    "No thumbnail to download");
                        }
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onRequestFailed(
                                80001,
                                "Invalid response from server while creating group");
                    }
                }

            }
        });
    }

    /**
     * Checks the token and group itself, then hands off to updateGroupImage with the REMOVE_IMAGE
     * uri. That call repeats both checks before sending.
     */
    public void deleteGroupImage(final KandyRecord group,
            final KandyGroupResponseListener responseListener) {
        // Check access token
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (responseListener != null) {
                responseListener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (group == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (responseListener != null) {
                responseListener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        KandyLog.d(TAG, TAG + ":removeGroupImage: group " + group.getUri());

        // The REMOVE_IMAGE comparison in updateGroupImage sends this straight to sendUpdateGroup,
        // so no upload starts, provided setGroupImageUri accepts the value.
        updateGroupImage(group, KandyGroupParams.REMOVE_IMAGE, responseListener);

    }

    /**
     * Returns the instance-wide settings object created in the constructor, not a copy.
     */
    public KandyGroupSettings getGroupSettings() {
        return settings;
    }

    /**
     * Asks the group module's download path builder for the absolute file of the group's image.
     * The thumbnail flag picks the thumbnail path over the full image. group.getImage() must be
     * non-null, as the download callbacks ensure before calling.
     */
    protected File getGroupImageFile(KandyGroup group, boolean thumbnail) {
        return (KandyCore
                .getInstance()
                .getModules()
                .getGroupModule()
                .getSettings()
                .getDownloadMediaPathBuilder()
                .downloadAbsolutPath(group, group.getImage(), thumbnail));
    }

    /**
     * Root of every endpoint path. With version V this yields V/users/chatgroups, used for
     * creating and listing groups.
     */
    private String getGroupsUrl() {
        return KandyConfig.version + "/users/chatgroups";
    }

    /**
     * Single-group path V/users/chatgroups/chatgroup, used by get, update and destroy, and as the
     * prefix of the paths below.
     */
    private String getGroupUrl() {
        return getGroupsUrl() + "/chatgroup";

    }

    /**
     * V/users/chatgroups/chatgroup/members, used to add and remove participants.
     */
    private String getMembersUrl() {
        return getGroupUrl() + "/members";

    }

    /**
     * V/users/chatgroups/chatgroup/mute, for muting or unmuting the whole group.
     */
    private String getMuteUrl() {
        return getGroupUrl() + "/mute";

    }

    /**
     * Built on the members path: V/users/chatgroups/chatgroup/members/mute, for muting chosen
     * members.
     */
    private String getMembersMuteUrl() {
        return getMembersUrl() + "/mute";

    }

    /**
     * V/users/chatgroups/chatgroup/members/membership, the path leaveGroup sends its DELETE to.
     */
    private String getMembershipUrl() {
        return getMembersUrl() + "/membership";

    }

    /**
     * Read on every request, so each call uses the host currently set in the global settings. The
     * path helpers give only the relative part after it.
     */
    public String getBaseUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    

}
