package com.ixroto.kandy.core.services;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUserProfileResposeListener;
import com.ixroto.kandy.api.services.profile.KandyUsersProfileResposeListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.profile.ProfileDispatcher;
import com.ixroto.kandy.profile.response.DeviceProfileResponseHandler;
import com.ixroto.kandy.profile.response.UserProfileResponseHandler;
import com.ixroto.kandy.profile.response.UsersProfileResponseHandler;
import com.ixroto.kandy.cloud.storage.CloudStorageService;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Core Service for Profile interaction requests.
 */
public final class ProfileCoreService extends ProfileDispatcher {

    private static final String TAG = "KandyProfileCoreService";

    private static ProfileCoreService instance = null;

    private ProfileCoreService() {
        KandyLog.d(TAG, "initialize KandyProfileCoreService");
    }

    /**
     * Lazily creates the single shared instance; synchronized so two threads calling first cannot
     * each build one.
     */
    public static synchronized ProfileCoreService getInstance() {
        if (instance == null) {
            instance = new ProfileCoreService();
        }
        return instance;
    }

    /**
     * Update the device profile parameters
     *
     * @param params   - The device profile parameters
     * @param listener - Kandy Response Listener
     */
    @Override
    public void updateDeviceProfile(KandyDeviceProfileParams params,
                                    final KandyResponseListener listener) {

        //Verify parameters
        if (params == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid KandyDeviceProfileParams");
            if (listener != null) {
                listener.onRequestFailed(10501, "invalid KandyDeviceProfileParams");
            }
            return;
        }

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // Each failure path calls the listener only when one is given, and returns before any
        // request is built.
        if (token == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        String deviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (deviceId == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(10501, "invalid device ID");
            }
            return;
        }

        //create paramObject object
        QueryParams paramObject = RequestUtils.createParams(token);

        //set the device details
        DeviceInfo dInfo = DeviceInfoHolder.getInstance().getDeviceInfo();
        // This overwrites the caller's params with this device's name and family, so any values
        // the caller set for those two fields are not sent.
        params.setDeviceName(dInfo.getModel());
        params.setDeviceFamily(dInfo.getPlatform());

        //create json object
        JSONObject jsonObject = params.toJSON();

        // The PUT target is the devices path plus "/device", i.e.
        // "<Settings.VERSION>/users/devices/device" on the configured host.
        HttpRequestHelper.put(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getDevicesUrl() + "/device", paramObject, jsonObject,
                new ResponseHandler(listener));

    }

    /**
     * Fetch the user device profiles.
     *
     * @param listener - Kandy Device Profile Response Listener to report back to, with the device profile data.
     */
    @Override
    public void fetchDeviceProfiles(final KandyDeviceProfileResponseListener listener) {

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }
        //create parameters object
        QueryParams paramObject = RequestUtils.createParams(token);

        // This is the same devices path without the "/device" suffix; appending the empty string
        // leaves it unchanged.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getDevicesUrl() + "", paramObject, new DeviceProfileResponseHandler(listener));
    }



    /**
     * Update the display name for the connected user.
     *
     * @param userDisplayName - the new display name
     * @param listener        - Kandy Response Listener
     */
    @Override
    public void updateDisplayName(String userDisplayName, final KandyResponseListener listener) {
        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        //verify params
        if (userDisplayName == null) {
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid access name: " + userDisplayName);
            }
            return;
        }

        //create parameters object
        QueryParams paramObject = RequestUtils.createParams(token);
        // The name travels as the first_name request parameter with a null body. sendUserProfile
        // uses the same key for the profile name.
        paramObject.add("first_name", userDisplayName);

        HttpRequestHelper.patch(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getUserUrl(), paramObject, null, new ResponseHandler(listener));
    }

    /**
     * Update if the connected user allows to send read report.
     *
     * @param isAllow  if true allow to send read report
     * @param listener - Kandy Response Listener
     */
    @Override
    public void setAllowSendRead(boolean isAllow, final KandyResponseListener listener) {
        KandyLog.d(TAG, "updateAllowSendRead: " + "allowReadNotification: "
                + isAllow + " listener: " + listener);

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        //create parameters object
        QueryParams paramObject = RequestUtils.createParams(token);

        //set allowReadNotification
        paramObject.add("allowReadNotification",
                Boolean.toString(isAllow));

        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        HttpRequestHelper.patch(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getUserUrl(), paramObject, null, new ResponseHandler(listener));
    }

    /**
     * Upload a new avatar for the connected user.
     *
     * @param userImageUri - the avatar image file Uri on the local file system
     * @param listener     - Kandy Response Listener
     */
    @Override
    public void updateAvatar(Uri userImageUri, final KandyResponseListener listener) {
        // A null Uri fails at once with 2002; any non-null Uri, Uri.EMPTY included, goes on to the
        // profile update.
        if (userImageUri == null) {
            //verify params
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid userImageUri: " + userImageUri);
            }
            return;
        }
        // Only the image is set, so sendUserProfile adds no first_name and this is an image-only
        // update.
        KandyUserProfileParams profileParams = new KandyUserProfileParams();
        // The try covers both setting the Uri and the whole profile update, so an illegal-argument
        // exception from either is reported with the same 2002 message.
        try {
            profileParams.setProfileImageUri(userImageUri);
            updateUserProfile(profileParams, listener);
        } catch (KandyIllegalArgumentException e) {
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid userImageUri: " + userImageUri);
            }
        }
    }

    /**
     * Update the user profile: the user display name and the user profile image. <br>
     * A profile image with a Uri other than KandyUserProfileParams REMOVE_IMAGE is uploaded first.
     *
     * @param params -  KandyUserProfileParams set of user profile attributes.
     * @param listener response listener returns error in case of failure
     */
    @Override
    public void updateUserProfile(KandyUserProfileParams params, final KandyResponseListener listener) {

        //Verify user token
        final String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        //verify params
        if (params == null) {
            KandyLog.e(TAG, "updateUser Profile:  userImageUri is null");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid params");
            }
            return;
        }
        //create parameters object
        final QueryParams paramObject = RequestUtils.createParams(token);

        // in case of using cloud storage & user has file to upload.
        // otherwise, continue to "normal" update user profile.
        if (params.getImageUri() == null || KandyUserProfileParams.REMOVE_IMAGE.equals(params.getImageUri())) {
            // No image, or the REMOVE_IMAGE marker, means there is nothing to upload, so the
            // profile is patched straight away.
            sendUserProfile(paramObject, params, listener);
            return;
        }

        // The upload runs first and the PATCH starts only from onRequestSucceded, so
        // sendUserProfile reads the image's server UUID after the upload has finished.
        // paramObject, built above, is reused inside the callback.
        final KandyUserProfileParams finalParams = params;
        CloudStorageService.getInstance().uploadFile(params.getProfileImage(),
                new KandyUploadProgressListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.d(TAG, "KandyProfileCoreService:uploadWithUpdate():"
                                + "uploadKandyFile():onRequestFailed(): " + responseCode
                                + " error: " + err);
                        // An upload failure ends the flow here, and the profile is not patched.
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    @Override
                    public void onRequestSucceded() {
                        KandyLog.d(TAG,
                                "KandyProfileCoreService:uploadWithUpdate():uploadKandyFile():onRequestSucceded() - upload file succeeded");
                        //upload file was success. now, update user profile.
                        sendUserProfile(paramObject, finalParams, listener);
                    }

                    @Override
                    public void onProgressUpdate(IKandyTransferProgress progress) {
                        // Progress reaches the caller only if its listener also implements
                        // KandyUploadProgressListener. Other listeners get just the final result.
                        if (listener != null && listener instanceof KandyUploadProgressListener) {
                            ((KandyUploadProgressListener) listener).onProgressUpdate(progress);
                        }
                        KandyLog.d(TAG,
                                "KandyProfileCoreService:uploadWithUpdate():uploadKandyFile():onProgressUpdate: " + progress.getProgress());
                    }
                });
    }

    /**
     * Fetch the connected user profile details.
     *
     * @param listener - response listener, which will return the result
     */
    @Override
    public void fetchOwnProfile(final KandyUserProfileResposeListener listener) {
        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }
        //create parameters object
        QueryParams paramObject = RequestUtils.createParams(token);

        // No user parameters are sent, so this fetches the connected user's profile.
        // fetchUserProfileById hits the same path with user_id and domain_name added.
        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getUserProfileUrl(), paramObject, new UserProfileResponseHandler(listener));
    }

    /**
     * Fetch the profile details of a different user
     * (but can be also the connected user details as well).
     *
     * @param kandyRecord - the kandy record (user ID & domain)
     * @param listener    - Kandy Response Listener
     */
    @Override
    public void fetchUserProfileById(KandyRecord kandyRecord, final KandyUserProfileResposeListener listener) {

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            KandyLog.e(TAG, "getUserProfile missing UserID");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        // In case the user id that has been provided is not there
        if (kandyRecord == null) {
            // A null record fails with 2010 before any parameters are built.
            if (listener != null) {
                listener.onRequestFailed(2010, "misssing user id: ");
                KandyLog.e(TAG, "getUserProfile: ");
            }
            return;
        }

        //set parameters object
        QueryParams paramObject = RequestUtils.createParams(token);
        paramObject.add("user_id", kandyRecord.getUserName());
        paramObject.add("domain_name", kandyRecord.getDomain());

        HttpRequestHelper.get(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getUserProfileUrl(), paramObject, new UserProfileResponseHandler(listener));
    }

    /**
     * Fetch the profile details of a list of kandy records.
     *
     * @param kandyRecords - List of kandy records  (+ user ID & domain details)
     * @param listener     - Kandy Response Listener.
     */
    @Override
    public void fetchUsersProfiles(List<KandyRecord> kandyRecords, final KandyUsersProfileResposeListener listener) {
        KandyLog.d(TAG, "getUserProfiles: " + "kandyRecords: "
                + kandyRecords + " listener: " + listener);

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (token == null) {
            KandyLog.e(TAG, "getUserProfiles missing UserID");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        // In case the array of user ids that has been provided is not there
        if (kandyRecords == null || kandyRecords.isEmpty()) {
            // A null or empty list fails with 2002 before any request is made.
            if (listener != null) {
                listener.onRequestFailed(2002, "misssing users id: ");
                KandyLog.e(TAG, "getUserProfiles: ");
            }
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // Null entries are skipped, so a list holding only nulls passes the check above and posts
        // an empty "users" array.
        for (KandyRecord record : kandyRecords) {
            if (record != null) {
                jsonArray.put(record.getUri());
            }
        }

        //set parameters object
        QueryParams paramObject = RequestUtils.createParams(token);

        JSONObject idsObject = new JSONObject();
        try {
            // The body has the shape {"users": [uri, ...]}, with one entry per non-null record, in
            // list order.
            idsObject.put("users", jsonArray);
        } catch (JSONException e) {
            KandyLog.e(TAG, "getUserProfiles: " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onRequestFailed(10501, "error parsing users id: ");
                KandyLog.e(TAG, "getUserProfiles: ");
            }
            return;
        }
        // This POSTs to base/users/profiles, the parent of the path getUserUrl builds.
        HttpRequestHelper.post(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                new UrlPathBuilder()
                        .appendBase()
                        .appendUsers()
                        .appendProfiles()
                        .build(),
                paramObject, idsObject, new UsersProfileResponseHandler(listener));
    }


    @Override
    public void fetchProfileSettings(KandyResponseListener listener) {
        // This reuses the avatar path with Uri.EMPTY, which passes updateAvatar's null check. The
        // outcome then depends on how KandyUserProfileParams handles an empty Uri.
        updateAvatar(Uri.EMPTY, listener);
    }

    private static String getDevicesUrl() {
        StringBuilder sb = new StringBuilder(Settings.VERSION).append("/users/devices");
        return sb.toString();
    }

    private static String getUserUrl() {
        return new UrlPathBuilder()
                .appendBase()
                .appendUsers()
                .appendProfiles()
                .appendUserProfiles()
                .build();
    }

    /**
     * One segment deeper than getUserUrl: updates PATCH the user-profiles path, and reads GET this
     * one.
     */
    private static String getUserProfileUrl() {
        return new UrlPathBuilder()
                .appendBase()
                .appendUsers()
                .appendProfiles()
                .appendUserProfiles()
                .appendUserProfile()
                .build();
    }

    /**
     * Package-private and static so the upload callback can call it after updateUserProfile has
     * already returned.
     */
    static void sendUserProfile(QueryParams paramObject, KandyUserProfileParams params,
                                         final KandyResponseListener listener) {

        //Verify user token
        String token = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        // The token is read again because after an upload this runs asynchronously, later than the
        // caller's own check.
        if (token == null) {
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token: " + token);
            }
            return;
        }

        String userName = params.getUserProfileName();
        // first_name is added only when a name is set, so an image-only update sends no name.
        if (userName != null) {
            paramObject.add("first_name", userName);
        }
        String imageDetailUUID = "";
        // image_details is added whenever a profile image object exists. Without a server UUID it
        // is sent as an empty string.
        if (params.getProfileImage() != null) {
            UUID uuid = params.getProfileImage().getServerUUID();
            imageDetailUUID = (uuid != null ? uuid.toString() : "");
            paramObject.add("image_details", imageDetailUUID);
        }
        JSONObject jsonObject = params.toJson();

        HttpRequestHelper.patch(KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                getUserUrl(), paramObject, jsonObject, new ResponseHandler(listener));
    }

}
