package com.ixroto.kandy.api.services.profile;

/**
 * One registered device of the user: its Kandy ID and display name.
 */
public interface IKandyDeviceProfile {

    /**
     * @return Kandy device ID
     */
    public String getKandyDeviceId();

    /**
     * Get device display name
     *
     * @return the device display name
     */
    public String getDeviceDisplayName();
}
