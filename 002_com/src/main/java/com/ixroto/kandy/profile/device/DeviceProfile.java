package com.ixroto.kandy.profile.device;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;

/**
 * Implementation of {@link IKandyDeviceProfile}.
 */

public final class DeviceProfile implements IKandyDeviceProfile {

    /** The device's display name (a user friendly name) */
    private String deviceDisplayName;

    /** The device's Kandy device id */
    private String kandyDeviceId;

    /**
     * Gets the device's display name.
     * @return some display name
     */
    @Override
    public final String getDeviceDisplayName() {
        // Returns null until setDeviceDisplayName has been called.
        return deviceDisplayName;
    }

    /**
     * Gets the Kandy ID of the device.
     * @return the Kandy device identifier
     */
    @Override
    public final String getKandyDeviceId() {
        return kandyDeviceId;
    }

    /**
     * Sets the device's display name.
     * @param deviceDisplayName some display name
     */
    public final void setDeviceDisplayName(String deviceDisplayName) {
        // No validation: null or empty names are stored as given and returned unchanged by the
        // getter.
        this.deviceDisplayName = deviceDisplayName;
    }

    /**
     * Sets the Kandy ID of the device.
     * @param kandyDeviceId the Kandy device identifier
     */
    public final void setKandyDeviceId(String kandyDeviceId) {
        // Stored as given, null included; getKandyDeviceId returns null until this runs.
        this.kandyDeviceId = kandyDeviceId;
    }

}
