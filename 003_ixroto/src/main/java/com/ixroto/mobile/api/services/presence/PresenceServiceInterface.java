package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

public interface PresenceServiceInterface {


    /**
     * This listener receives the results of startWatch, stopWatch and retrievePresence; set it
     * before calling them, since they return nothing and throw no checked exception.
     */
    public void setPresenceApplicationListener(PresenceApplicationListener PresenceApplicationListener)
            throws MobileException;

    /**
     * user can change his presence.
     *
     * @param presenceState   - {@link Constants.PresenceStates} enum for the presence.
     *                        as mentioned in
     *                        <PresenceStates>
     * @param notificationDescription - String notes to be appended to the status
     * @throws MobileException
     */
    public void changePresenceStatus(Constants.PresenceStates presenceState,
                                     String notificationDescription) throws MobileException;

    /**
     * Start watching for multiple users.
     *
     * @param userAddress - {@link List} of String representation of the contact
     *                    address
     */
    public void startWatch(List<String> userAddress);

    /**
     * Stop watching for multiple users.
     *
     * @param userAddress - {@link List} of String representation of the contact
     *                    address
     */
    public void stopWatch(List<String> userAddress);

    /**
     * Retrieve the presence.
     *
     * @param userAddress - {@link List} of String representation of the contact
     *                    address
     */
    public void retrievePresence(List<String> userAddress);

    /**
     * Retrieve Presence for specified contact
     * @param userAddress contact address
     */
    public void retrievePresence(String userAddress);


}
