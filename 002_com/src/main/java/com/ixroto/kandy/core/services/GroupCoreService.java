package com.ixroto.kandy.core.services;

import android.net.Uri;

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
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.chat.transfer.message.ImageMessageData;
import com.ixroto.kandy.cloud.storage.CloudStorageService;
import com.ixroto.kandy.response.handler.BaseImageMessage;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.group.BaseGroupService;
import com.ixroto.kandy.groups.response.GroupResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.base.RequestUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Handler for group actions.<br>
 * <br>
 * </p>
 */
public final class GroupCoreService extends BaseGroupService {
    ///////////////////////////////////////////////////////////
    ///////////////////////// Variables /////////////////////////

    // Instance of the class
    private static GroupCoreService instance;

    // Holding the group settings
    private KandyGroupSettings settings;

    ///////////////////////////////////////////////////////////
    ///////////////////////// CTOR /////////////////////////

    /**
     * Hidden CTOR for Singleton pattern.
     */
    private GroupCoreService() {
        KandyLog.d("IKandyGroupCoreService", "initialize IKandyGroupCoreService");

        // The settings object is created once here, so every getSettings call returns this same
        // instance.
        settings = new KandyGroupSettings();
    }

    /**
     * Get singleton instance.
     *
     * @return instance.
     */
    public synchronized static GroupCoreService getInstance() {
        // Lazy creation under the class lock, so two threads cannot build two instances.
        if (null == instance) {
            instance = new GroupCoreService();
        }

        return instance;
    }

    ///////////////////////////////////////////////////////////
    ///////////////////////// Public API implementation /////////////////////////


    /**
     * Create new group.
     *
     * @param groupParams the group parameters to create group with.
     * @param response    callback to get the group result or error
     */
    @Override
    public void createGroup(final KandyGroupParams groupParams,
                  final KandyGroupResponseListener response) {

        KandyLog.d("IKandyGroupCoreService", "createGroup: groupParams: " + groupParams);

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // Every public method checks the token before the arguments. If both are missing, the
        // caller gets 10510 rather than 2002.
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "createGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        if (null == groupParams) {
            KandyLog.e("IKandyGroupCoreService", "createGroup:  invalid group params");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group params");
            }
            return;
        }

        // Create request params with token
        final QueryParams requestParams = RequestUtils.createParams(accessToken);

        //check for image, need to be uploaded first and add url to parameter create message.
        if (groupParams.getGroupImage() != null) {
            // The image is uploaded before the create request, and the group is created only in
            // onRequestSucceded. The requestParams built above are captured and reused there, so
            // the token read before the upload is the one sent with the create.
            CloudStorageService.getInstance().uploadFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {

                @Override
                public void onRequestFailed(int statusCode, String errorMsg) {
                    // If the upload fails, no create request is sent. The upload's status code and
                    // message are passed on to the caller unchanged.
                    KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreServicecreateGroup():uploadAndCreate():uploadKandyFile():onRequestFailed(): " + statusCode + " error: " + errorMsg);
                    if (response != null)
                        response.onRequestFailed(statusCode, errorMsg);
                }

                @Override
                public void onRequestSucceded() {
                    KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreServicecreateGroup():uploadAndCreate():uploadKandyFile():onRequestSucceded()");
                    sendCreateGroup(requestParams, groupParams, response);
                }

                @Override
                public void onProgressUpdate(IKandyTransferProgress progress) {
                    KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreServicecreateGroup():uploadAndCreate():uploadKandyFile():onProgressUpdate: " + progress.getProgress());

                    // Progress reaches only listeners that also implement
                    // KandyGroupUploadProgressListener. Plain listeners see just the final success
                    // or failure. The instanceof test alone is already false for null.
                    if (response != null && response instanceof KandyGroupUploadProgressListener) {
                        ((KandyGroupUploadProgressListener) response).onProgressUpdate(progress);
                    }

                }
            });
        } else { // no file to upload.

            // With no image, the group is created at once and no progress callbacks fire.
            sendCreateGroup(requestParams, groupParams, response);
        }
    }


    /**
     * Destroy a group.
     *
     * @param group    group
     * @param response callback to get response trigger
     */
    @Override
    public void destroyGroup(KandyRecord group, KandyResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "destroyGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "destroyGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Add params
        requestParams.add("group_id", group.getUserName());
        // The group id goes as a request param, not a body. ResponseHandler is used because this
        // listener receives no group object.
        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getGroupUrl(), requestParams,
                new ResponseHandler(response));
    }


    /**
     * Send create group.
     */
    private static void sendCreateGroup(QueryParams requestParams, KandyGroupParams groupParams, KandyGroupResponseListener response) {
        // Create and fill inner json with group image
        JSONObject json = new JSONObject();
        // Both fields are optional. If neither a name nor an image is set, an empty JSON object is
        // posted.
        try {

            // Add name if exists
            if (groupParams.getGroupName() != null) {
                json.put("group_name", groupParams.getGroupName());
            }

            JSONObject image = null;
            if (groupParams.getGroupImage() != null) {
                // The image must be an ImageMessageData here, or this cast throws
                // ClassCastException. The catch below handles only JSONException, so that
                // exception escapes into the upload callback that called this method.
                ImageMessageData msg = (ImageMessageData) groupParams.getGroupImage();
                image = msg.toJson();
            }

            // Add image if exists
            if (image != null) {
                json.put("group_image", image);
            }

        } catch (JSONException e) {
            if (null != response) {
                // A failure while building the JSON is reported as 10501 with the message text
                // shown, and no request is sent.
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        // Sending the group
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getGroupsUrl(), requestParams, json,
                new GroupResponseHandler(response));
    }


    /**
     * Send update group.
     */
    private static void sendUpdateGroup(KandyRecord group, QueryParams requestParams, KandyGroupParams groupParams, KandyGroupResponseListener response) {
        // Create and fill inner json with group image
        JSONObject json = new JSONObject();

        // group must be non-null. Every caller has already rejected null before reaching this
        // point.
        try {

            // Add group ID
            json.put("group_id", group.getUserName());

            // Add name if exists
            if (groupParams.getGroupName() != null) {
                json.put("group_name", groupParams.getGroupName());
            }

            JSONObject image = null;
            if (groupParams.getGroupImage() != null) {
                // The update path casts to FileMessageData, a looser requirement than the
                // ImageMessageData cast in sendCreateGroup. An image that is not a FileMessageData
                // throws ClassCastException, which the JSONException catch does not handle.
                FileMessageData msg = (FileMessageData) groupParams.getGroupImage();
                image = msg.toJson();
            }

            // Add image if exists
            if (image != null) {
                json.put("group_image", image);
            }

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        // Sending the group
        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getGroupUrl(), requestParams, json,
                new GroupResponseHandler(response));
    }


    /**
     * Upload image and update
     */
    private void uploadImageAndUpdate(final KandyRecord group, final QueryParams requestParams, final KandyGroupParams groupParams, final KandyGroupResponseListener response) {
        // The upload runs first, and the PUT is sent only on success. A failed upload leaves the
        // group unchanged on the server.
        CloudStorageService.getInstance().uploadFile(groupParams.getGroupImage(), new KandyUploadProgressListener() {

            @Override
            public void onRequestFailed(int statusCode, String errorMsg) {
                KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:updateGroup():uploadKandyFile():onRequestFailed(): " + statusCode + " error: " + errorMsg);
                if (response != null)
                    response.onRequestFailed(statusCode, errorMsg);
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:updateGroup():uploadKandyFile():onRequestSucceded() - upload file succeeded");
                // The group and requestParams used here are the ones captured from the calling
                // update method.
                sendUpdateGroup(group, requestParams, groupParams, response);
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                if (response != null && response instanceof KandyGroupUploadProgressListener) {
                    ((KandyGroupUploadProgressListener) response).onProgressUpdate(progress);
                }
                KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:updateGroup():uploadKandyFile():onProgressUpdate: " + progress.getProgress());
            }
        });
    }


    /**
     * Update the group.
     *
     * @param group       group
     * @param groupParams the params to update group with.
     * @param response    callback to get the group result or error
     */
    @Override
    public void updateGroup(final KandyRecord group, final KandyGroupParams groupParams,
                  final KandyGroupResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "sendMessage:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate params
        if (null == groupParams) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  groupParams is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid groupParams");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Create request params with token
        final QueryParams requestParams = RequestUtils.createParams(accessToken);

        // if image exists we will upload it
        if (groupParams.getImageUri() != null && !BaseImageMessage.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            // An upload happens only for a real image URI. A null URI, or the REMOVE_IMAGE marker,
            // goes straight to the update with nothing uploaded. The branch is decided by
            // getImageUri, but the payload is built from getGroupImage.
            uploadImageAndUpdate(group, requestParams, groupParams, response);
        } else {
            sendUpdateGroup(group, requestParams, groupParams, response);
        }
    }


    /**
     * Update the group name.
     *
     * @param group     group
     * @param groupName the new group name.
     * @param response  callback to get response trigger
     */
    @Override
    public void updateGroupName(KandyRecord group, String groupName,
                  KandyGroupResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "sendMessage:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate group name
        if (null == groupName) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  groupName is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group name");
            }
            return;
        }

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create group params
        KandyGroupParams groupParams = new KandyGroupParams();
        // This fresh params object carries only the name. The payload therefore has no
        // group_image, and no upload is started.
        groupParams.setGroupName(groupName);

        sendUpdateGroup(group, requestParams, groupParams, response);
    }


    /**
     * Update the group image.
     *
     * @param group          group
     * @param groupImageItem the image data to update
     * @param response       callback to get response trigger
     */
    @Override
    public void updateGroupImage(KandyRecord group, Uri groupImageItem, KandyGroupResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "sendMessage:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate group image
        if (null == groupImageItem) {
            KandyLog.e("IKandyGroupCoreService", "updateGroup:  groupImageItem is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group image");
            }
            return;
        }

        // Create request params with token
        final QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create group params
        final KandyGroupParams groupParams = new KandyGroupParams();

        try {
            // setGroupImageUri may reject the URI with KandyIllegalArgumentException. That is
            // reported as 2002 "invalid group image", the same code a null URI gets.
            groupParams.setGroupImageUri(groupImageItem);
        } catch (KandyIllegalArgumentException e) {
            e.printStackTrace();
            if (null != response) {
                response.onRequestFailed(2002, "invalid group image");
            }
            return;
        }

        // if image exists we will upload it
        if (groupParams.getImageUri() != null && !BaseImageMessage.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            // removeGroupImage arrives here with the REMOVE_IMAGE marker, so it always takes the
            // else branch and skips the upload.
            uploadImageAndUpdate(group, requestParams, groupParams, response);
        } else {
            sendUpdateGroup(group, requestParams, groupParams, response);
        }
    }


    /**
     * Add participants to a group.
     *
     * @param group        group
     * @param participants the participants data to add.
     * @param response     callback to get response trigger
     */
    @Override
    public void addParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener response) {

        // Logging happens before validation, so a null group or participant list is printed as
        // "null".
        KandyLog.d("IKandyGroupCoreService", "addParticipants: groupId: " + group + " participants: " + participants);

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "addParticipants:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "addParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate participants list
        if (null == participants || participants.isEmpty()) {
            KandyLog.e("IKandyGroupCoreService", "addParticipants:  invalid participants params");

            if (null != response) {
                response.onRequestFailed(
                        2002,
                        "invalid participants params");
            }
            return;
        }

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create json members array
        JSONArray jsonParticipants = new JSONArray();
        // Each participant is sent by its getUri value, in list order, with duplicates kept. A
        // null element throws NullPointerException before any request is made.
        for (KandyRecord participant : participants) {
            jsonParticipants.put(participant.getUri());
        }

        // Create json
        JSONObject json = new JSONObject();

        try {

            // Add group ID
            json.put("group_id", group.getUserName());

            // add members
            json.put("members", jsonParticipants);

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        // The body holds group_id and a members array of participant URIs, posted to the members
        // URL.
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMembersUrl(),
                requestParams, json, new GroupResponseHandler(response));
    }


    /**
     * Remove participants from a group.
     *
     * @param group        group
     * @param participants the participants data to remove.
     * @param response     callback to get response trigger
     */
    @Override
    public void removeParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:removeParticipants: participants removed");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "removeParticipants:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "removeParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate participants list
        if (null == participants || participants.isEmpty()) {
            KandyLog.e("IKandyGroupCoreService", "removeParticipants:  invalid participants params");

            if (null != response) {
                response.onRequestFailed(
                        2002,
                        "invalid participants params");
            }
            return;
        }

        // Create json members array
        JSONArray jsonParticipants = new JSONArray();
        for (KandyRecord participant : participants) {
            jsonParticipants.put(participant.getUri());
        }

        // Create request params with token and ID & members
        QueryParams requestParams = RequestUtils.createParams(accessToken);
        requestParams.add("group_id", group.getUserName());
        // A delete request carries no JSON body here, so the members travel as a request param. It
        // holds the array's JSON text, for two members something like ["<uri1>","<uri2>"].
        requestParams.add("members", jsonParticipants.toString());

        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMembersUrl(),
                requestParams, new GroupResponseHandler(response));
    }


    /**
     * Mute a group.
     *
     * @param group    group
     * @param response callback to get response trigger
     */
    @Override
    public void muteGroup(KandyRecord group, KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:muteGroup: group muted");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "muteGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "muteGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Create request params with token and ID
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create json
        JSONObject json = new JSONObject();

        try {

            // Add group ID
            json.put("group_id", group.getUserName());

            // Add mute param
            json.put("mute", true);

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        // Muting the whole group is a PUT to the mute URL with mute true. unmuteGroup sends the
        // same body with mute false.
        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMuteUrl(),
                requestParams, json, new GroupResponseHandler(response));
    }


    /**
     * Unmute a group.
     *
     * @param groupId  group
     * @param response callback to get response trigger
     */
    @Override
    public void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:unmuteGroup: group unmuted");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "unmuteGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == groupId) {
            KandyLog.e("IKandyGroupCoreService", "unmuteGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Create request params with token and ID
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create json
        JSONObject json = new JSONObject();

        try {

            // Add group ID
            json.put("group_id", groupId.getUserName());

            // Add mute param
            json.put("mute", false);

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        // Same request as muteGroup, differing only in the mute flag.
        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMuteUrl(),
                requestParams, json, new GroupResponseHandler(response));
    }


    /**
     * Mute participants in a group.
     *
     * @param group        group
     * @param participants the participants to mute.
     * @param response     callback to get response trigger
     */
    @Override
    public void muteParticipants(KandyRecord group, List<KandyRecord> participants, KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:muteParticipants(): group participants muted");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "muteParticipants:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "muteParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate participants list
        if (null == participants || participants.isEmpty()) {
            KandyLog.e("IKandyGroupCoreService", "muteParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid participants list - null or empty");
            }
            return;
        }

        // Create request params with token and ID
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create json
        JSONObject json = new JSONObject();

        // Muting members sends the same mute flag as muteGroup plus a members array, to the
        // members mute URL rather than the group mute URL.
        try {

            // Add group ID
            json.put("group_id", group.getUserName());

            // Add mute param
            json.put("mute", true);

            // Create json members array
            JSONArray jsonParticipants = new JSONArray();
            for (KandyRecord participant : participants) {
                jsonParticipants.put(participant.getUri());
            }

            // add members
            json.put("members", jsonParticipants);

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMembersMuteUrl(),
                requestParams, json, new GroupResponseHandler(response));
    }


    /**
     * Unmute participants in a group.
     *
     * @param group        group
     * @param participants the participants to unmute.
     * @param response     callback to get response trigger
     */
    @Override
    public void unmuteParticipants(KandyRecord group, List<KandyRecord> participants,
                  KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:unmuteParticipants(): group participants unmuted");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "unmuteParticipants:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "unmuteParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Validate participants list
        if (null == participants || participants.isEmpty()) {
            KandyLog.e("IKandyGroupCoreService", "unmuteParticipants:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid participants list - null or empty");
            }
            return;
        }

        // Create request params with token and ID
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Create json
        JSONObject json = new JSONObject();

        // This body matches muteParticipants except that mute is false.
        try {

            // Add group ID
            json.put("group_id", group.getUserName());

            // Add mute param
            json.put("mute", false);

            // Create json members array
            JSONArray jsonParticipants = new JSONArray();
            for (KandyRecord participant : participants) {
                jsonParticipants.put(participant.getUri());
            }

            // add members
            json.put("members", jsonParticipants);

        } catch (JSONException e) {
            if (null != response) {
                response.onRequestFailed(10501, "Invalid response from server");
            }
            return;
        }

        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMembersMuteUrl(),
                requestParams, json, new GroupResponseHandler(response));
    }


    /**
     * Return details of a specific group.
     *
     * @param groupId  group Id
     * @param response callback to get response trigger
     */
    @Override
    public void getGroupById(KandyRecord groupId, KandyGroupResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:getGroupById()");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "getGroupById:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == groupId) {
            KandyLog.e("IKandyGroupCoreService", "getGroupById:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Add groupID to params
        requestParams.add("group_id", groupId.getUserName());

        // On this GET the group id travels as a request param, not a body.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getGroupUrl(),
                requestParams, new GroupResponseHandler(response));
    }


    /**
     * Return list groups the current user belongs to
     *
     * @param response callback to get response trigger
     */
    @Override
    public void getMyGroups(KandyGroupsResponseListener response) {
        KandyLog.d("IKandyGroupCoreService", "getMyGroups: ");

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "getMyGroups:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Only the token is sent; the server decides which groups belong to the user.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getGroupsUrl(),
                requestParams, new GroupResponseHandler(response));
    }


    /**
     * Leave group.
     *
     * @param group    group
     * @param response callback to get response trigger
     */
    @Override
    public void leaveGroup(KandyRecord group, KandyResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "leaveGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "leaveGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:leaveGroup: group " + group.getUri());

        // Create request params with token
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        // Add params
        requestParams.add("group_id", group.getUserName());

        // Leaving goes to the members URL plus "/membership", that is Settings.VERSION +
        // "/users/chatgroups/chatgroup/members/membership". ResponseHandler is used because no
        // group object is returned.
        HttpRequestHelper.delete(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(), getMembersUrl() + "/membership",
                requestParams, new ResponseHandler(response));
    }


    /**
     * Download the full size image of the given group.
     *
     * @param group    the uri record which can be a Group.
     * @param response callback to get response
     *                 trigger.
     */
    @Override
    public void downloadGroupImage(KandyRecord group, final KandyResponseProgressListener response) {
        // Get the group
        getGroupById(group, new KandyGroupResponseListener() {
            // The image metadata comes from a fresh getGroupById call. That call's own validation
            // failures arrive here and are forwarded: 10510 for a missing token, 2002 for a null
            // group.
            @Override
            public void onRequestFailed(int statusCode, String errorMsg) {

                //pass the failure forward.
                if (response != null) {
                    response.onRequestFailed(statusCode, errorMsg);
                }

            }

            // The download path must be set on the image before downloadImage runs, because the
            // storage service saves to it. The path comes from getGroupImageFile with thumbnail
            // false. The cast requires the group's image to be an ImageMessageData.
            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {

                // Success - check that group exist'
                if (null != kandyGroup) {

                    // Validate that image exist
                    if (null != kandyGroup.getImage()) {

                        //map the image download path for cloud storage to be able to save image
                        IKandyImageItem imageData = kandyGroup.getImage();

                        // Set full image download path url
                        ((ImageMessageData) imageData)
                        .setLocalDataUri(Uri
                                .fromFile(getGroupImageFile(
                                        kandyGroup,
                                        false)));

                        // Download the full size image
                        CloudStorageService.getInstance().downloadFile(
                                imageData, true, response);

                    } else {
                        // 80003 means the group exists but has no image. The thumbnail variant
                        // reports the same case as 80002, and both report a null group as 80001.
                        if (response != null) {
                            response.onRequestFailed(80003,
                                    "No Image to download");
                        }
                    }
                } else {
                    if (response != null) {
                        // Error
                        response.onRequestFailed(80001,
                                "Invalid response from server while creating group");
                    }
                }
            }
        });
    }


    /**
     * Download the thumbnail size of the given group.
     *
     * @param group        the uri record which can be a Group.
     * @param thumbnailSize the image thumbnail size
     * @param response     callback to get response
     *                     trigger.
     */
    @Override
    public void downloadGroupImageThumbnail(KandyRecord group,
                  final KandyThumbnailSize thumbnailSize,
                  final KandyResponseProgressListener response) {
        // Get the group
        getGroupById(group, new KandyGroupResponseListener() {
            @Override
            public void onRequestFailed(int statusCode, String errorMsg) {

                //pass the failure forward.
                if (response != null) {
                    response.onRequestFailed(statusCode, errorMsg);
                }

            }

            // The thumbnail path is set before downloadThumbnail runs, using getGroupImageFile
            // with thumbnail true. The requested thumbnailSize is passed through unchanged.
            @Override
            public void onRequestSucceded(KandyGroup kandyGroup) {

                // Success - check that group exist'
                if (null != kandyGroup) {

                    // Validate that image exist
                    if (null != kandyGroup.getImage()) {
                        //map the image download path for cloud storage to be able to save image
                        IKandyImageItem imageData = kandyGroup.getImage();
                        // Set full thumbnail download path url
                        ((ImageMessageData) imageData)
                        .setLocalThumbnailUri(Uri
                                .fromFile(getGroupImageFile(
                                        kandyGroup,
                                        true)));
                        //download the thumbnail image
                        CloudStorageService.getInstance().downloadFileThumbnail(
                                imageData, thumbnailSize,
                                response);
                    } else {
                        // 80002 is the thumbnail counterpart of 80003 in downloadGroupImage.
                        if (response != null) {
                            response.onRequestFailed(80002,
                                    "No thumbnail to download");
                        }
                    }
                } else {
                    if (response != null) {
                        // Error
                        response.onRequestFailed(80001,
                                "Invalid response from server while creating group");
                    }
                }
            }
        });
    }


    /**
     * Remove group image.
     *
     * @param group    group
     * @param response callback to get response trigger
     */
    @Override
    public void removeGroupImage(KandyRecord group, KandyGroupResponseListener response) {

        // Validate token before sending
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // These checks repeat the ones in updateGroupImage. They make a null group fail with 2002
        // before the update path is reached.
        if (accessToken == null) {
            KandyLog.e("IKandyGroupCoreService", "leaveGroup:  invalid accessToken");

            if (null != response) {
                response.onRequestFailed(10510, "invalid access token");
            }
            return;
        }

        // Validate group
        if (null == group) {
            KandyLog.e("IKandyGroupCoreService", "leaveGroup:  group id is null");

            if (null != response) {
                response.onRequestFailed(2002, "invalid group id");
            }
            return;
        }

        // updateGroupImage checks the token and group again. Because the URI it receives equals
        // REMOVE_IMAGE, it sends a plain update and never uploads.
        KandyLog.d("IKandyGroupCoreService", "IKandyGroupCoreService:removeGroupImage: group " + group.getUri());

        // remove by updating with the remove-image marker.
        updateGroupImage(group, BaseImageMessage.REMOVE_IMAGE, response);
    }


    /**
     * This will return the group settings manager.
     *
     * @return the group settings implementation.
     */
    @Override
    public KandyGroupSettings getSettings() {
        // This is never null, since the only constructor assigns it.
        return settings;
    }


    /**
     * Get group image file.
     *
     * @param group     group
     * @param thumbnail is thumbnail
     * @return file
     */
    protected static File getGroupImageFile(KandyGroup group,
                                            boolean thumbnail) {
        // group.getImage() must be non-null here. Both download callers check it before calling.
        // The thumbnail flag is handed to the path builder unchanged.
        return KandyCore
        .getInstance()
        .getModules()
        .getGroupModule()
        .getSettings()
        .getDownloadMediaPathBuilder()
        .downloadAbsolutPath(group, group.getImage(),
                thumbnail);
    }

    /**
     * Get groups URL.
     *
     * @return URL
     */
    private static String getGroupsUrl() {
        // All other URLs build on this one; for example, the group URL is Settings.VERSION +
        // "/users/chatgroups/chatgroup".
        return Settings.VERSION + "/users/chatgroups";
    }


    /**
     * Get group URL.
     *
     * @return URL
     */
    private static String getGroupUrl() {
        return getGroupsUrl() + "/chatgroup";
    }


    /**
     * Get members URL.
     *
     * @return URL
     */
    private static String getMembersUrl() {
        // Settings.VERSION + "/users/chatgroups/chatgroup/members".
        return getGroupUrl() + "/members";
    }


    /**
     * Get mute URL.
     *
     * @return URL
     */
    private static String getMuteUrl() {
        // Settings.VERSION + "/users/chatgroups/chatgroup/mute".
        return getGroupUrl() + "/mute";
    }


    /**
     * Get members mute URL.
     *
     * @return URL
     */
    private static String getMembersMuteUrl() {
        // Settings.VERSION + "/users/chatgroups/chatgroup/members/mute".
        return getMembersUrl() + "/mute";
    }

}
