package com.ixroto.kandy.profile.listener;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.services.profile.KandyProfileServiceNotificationListener;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUserProfileResposeListener;
import com.ixroto.kandy.api.services.profile.KandyUsersProfileResposeListener;

import java.util.List;

/**
 * Profile operations. Each one reports its result through the listener or callback passed in.
 * ProfileDispatcher implements addListener and removeListener for this contract.
 */
public interface ProfileService {
    /**
     * Adds a Profile event listener to listen to Profile events.
     *
     * @param listener The listener to add.
     */
    void addListener(KandyProfileServiceNotificationListener listener);

    /**
     * Removes a previously added Profile event listener.
     *
     * @param listener The listener to remove.
     */
    void removeListener(KandyProfileServiceNotificationListener listener);

    /**
     * Updates the local device's profile from the given params. The outcome goes to
     * updateDeviceProfileListener.
     */
    public void updateDeviceProfile(KandyDeviceProfileParams deviceProfileParams, KandyResponseListener updateDeviceProfileListener);

    /**
     * Fetches the device profiles. DeviceProfileResponseHandler shows the reply format: a
     * "devices" array whose entries carry an "id" and a "displayName".
     */
    public void fetchDeviceProfiles( KandyDeviceProfileResponseListener deviceProfilesListener) ;

    /**
     * fetches the local user's profile from the server.
     *
     * @param callback A callback to call when the get operation is done...
     */
    public void fetchOwnProfile(KandyUserProfileResposeListener callback);

    /**
     * sets the Display Name for the local user.
     *
     * @param displayName The displayName to set.
     * @param callback    A callback to call when the update operation is done.
     */
    public void updateDisplayName(String displayName,
                                  KandyResponseListener callback);

    /**
     * sets the avatar for the local user.
     *
     * @param avatarURI   The avatar URI to set.
     * @param callback A callback to call when the update operation is done.
     */
    public void updateAvatar(Uri avatarURI, KandyResponseListener callback);

    /**
     * fetches the given user's profile from the server.
     *
     * @param user     The user to fetch the profile from.
     * @param listener A callback to call when the get operation is done.
     */
    public void fetchUserProfileById(KandyRecord user, KandyUserProfileResposeListener listener);

    /**
     * sets the Display Name and/or Avatar for the local user.
     *
     * @param kandyUserProfileObj The profile object to set.
     * @param callback    A callback to call when the update operation is done.
     */
    public void updateUserProfile(KandyUserProfileParams kandyUserProfileObj, KandyResponseListener callback);

    /**
     * fetches a list of users' profile from the server.
     *
     * @param listUser The user list that we want to get their profiles.
     * @param listener The listener to call when the operation is done.
     */
    public void fetchUsersProfiles(List<KandyRecord> listUser, KandyUsersProfileResposeListener listener);

    /**
     * sets whether or not the Seen notification is allowed.
     *
     * @param allowSendRead true if Seen is allowed, false if not.
     * @param callback  A callback to call when the operation is done.
     */
    public void setAllowSendRead(boolean allowSendRead, final KandyResponseListener callback);

    /**
     * fetches the local user's profile settings from the server.
     *
     * @param callback A callback to call when the get operation is done...
     */
    public void fetchProfileSettings(KandyResponseListener callback);
}
