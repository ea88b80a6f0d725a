package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;

/**
 * PresenceInterface is the model that is used for each notification to be given to the
 * end-user
 */
public interface PresenceInterface {
    /**
     * Contacts presence. contacts can be watched for their presence: The possible states are:
     * PresenceStates.CONNECTED, PresenceStates.AWAY, PresenceStates.OUT_TO_LUNCH,
     * PresenceStates.BE_RIGHT_BACK, PresenceStates.ON_THE_PHONE, PresenceStates.ACTIVE,
     * PresenceStates.CONNECTED_NOTE,
     * PresenceStates.UNAVAILABLE, PresenceStates.BUSY, PresenceStates.ON_VACATION,
     * PresenceStates.INACTIVE, PresenceStates.PENDING,
     * PresenceStates.OFFLINE, PresenceStates.UNAVAILABLE_NOTE
     *
     * @return <PresenceStates> enum for the presence.
     */
    public Constants.PresenceStates getState();

    /**
     * Replaces the state of this notification; getStatus and getActivity on the new value give its
     * open/closed status and activity strings.
     */
    public void setState(Constants.PresenceStates state);

    /**
     * Contact of the presence state change.
     *
     * @return String representation of the contact address
     */
    public String getContactName();

}
