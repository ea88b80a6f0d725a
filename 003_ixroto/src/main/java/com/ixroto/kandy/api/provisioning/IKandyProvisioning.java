package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Provide the all functionality to provisioning server.
 */
public interface IKandyProvisioning {

    /**
     * Provisioning Validate and fetch User data from remote server.
     *
     * @param domainKey key of service (get from getStarted) on Kandy Developer Portal.
     * @param apikey    apikey of current application(get from getStarted) on Kandy Developer
     *                  Portal.
     * @param userToken authentication token
     * @param listener  the listener to the request
     */
    void validateAndProvision(String domainKey, String apikey, String userToken,
                              KandyValidationResponseListener listener);

    /**
     * Request code.
     *
     * @param username  Username of the user to be logged-in.
     * @param password  Password of the user.
     * @param listener  the listener to the request
     */
    void requestCode(String username, String password, KandyResponseListener listener);


    /**
     * Gets the details of the current user.
     *
     * @param userId   the user id to get the details
     * @param listener the listener to the request
     */
    void getUserDetails(String userId, KandyProvsionResponseListener listener);

    /**
     * Clear all user related data which stored in app .
     * After Calling this SDK will be unusable until the user successfully
     * login once again.
     *
     * @param listener the listener to the request
     */
    void deactivate(KandyResponseListener listener);
}
