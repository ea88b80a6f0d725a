package com.ixroto.kandy.api.services.profile;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * Kandy Profile Service. Enables the user to get/set Kandy Profile either Device profile to or user profile.
 */
public interface  IKandyProfileService {

    /**
     * Method to register {@link KandyProfileServiceNotificationListener} subscriber.
     *
     * In order to prevent leakage is responsibility of subscriber to call
     * {@link IKandyProfileService#unregisterNotificationListener} method
     *
     * @param listener
     *        {@link KandyProfileServiceNotificationListener } listener reference which will receive notifications
     *
     */
    void registerNotificationListener(KandyProfileServiceNotificationListener listener);

    /**
     * Method to unregister a {@link KandyProfileServiceNotificationListener}.
     *
     * Note that R.E.T. subscribe and unregister with the same {@link KandyProfileServiceNotificationListener} instance.
     *
     * @param listener
     *        {@link KandyProfileServiceNotificationListener} listener reference which will receive notifications
     */
    void unregisterNotificationListener(KandyProfileServiceNotificationListener listener);

    /**
     * Method to update Kandy Device Profile User
     *
     * @param deviceProfileParams The custom profile we want to update.
     * @param responseListener Callback implementation to handle request async operation
     */
    void updateDeviceProfile(KandyDeviceProfileParams deviceProfileParams, KandyResponseListener responseListener);

    /**
     * Method to get the device profiles of the current user
     *
     * @param responseListener Callback implementation to handle request async operation
     */
    void getUserDeviceProfiles(KandyDeviceProfileResponseListener responseListener);

    /**
     * Method to update Kandy User Profile Name
     *
     * @param displayName The name we wish to set for the logged in user.
     * @param responseListener Callback implementation to handle request async operation.
     */
    void updateUserName(String displayName, KandyResponseListener responseListener);

    /**
     * Method to update allow send read
     *
     * @param value send read value.
     * @param responseListener Callback implementation to handle request async operation.
     */
    void updateAllowSendRead(boolean value,KandyResponseListener responseListener);

    /**
     * Method to update Kandy User Profile.
     *
     * @param userProfParams The profile parameter we want to update.
     * @param responseListener Callback implementation to handle request async operation.
     */
    void updateProfile(KandyUserProfileParams userProfParams,
                       KandyResponseListener responseListener);

    /**
     * Method to update Kandy User Profile Image
     *
     * @param imageUri A uri representing the image file to set for the logged in user.
     * @param responseListener Callback implementation to handle request async operation.
     */
    void updateUserImage(Uri imageUri, KandyResponseListener responseListener);

    /**
     * Method to get Kandy User Profile
     *
     * @param responseListener Callback implementation to handle request async operation
     */
    void getUserProfile(KandyUserProfileResposeListener responseListener);

    /**
     * Method to Get Kandy User Profile
     *
     * @param kandyRecord The user whose profile is requested
     * @param responseListener Callback implementation to handle request async operation
     */
    void getUserProfileByKandyRecord(KandyRecord kandyRecord, KandyUserProfileResposeListener responseListener);

    /**
     * Method to remove Kandy Profile Image
     *
     * @param responseListener Callback implementation to handle request async operation
     */
    void removeProfileImage(KandyResponseListener responseListener);

    /**
     * Method to Get Kandy Users Profile by their full user id
     * @param users list of full user ids
     * @param responseListener Callback implementation to handle request async operation
     */
    void getUserProfiles(List<KandyRecord> users, KandyUsersProfileResposeListener responseListener);
}
