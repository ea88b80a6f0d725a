/*
 * Mutable holder for one device's display name and device id, exposed read-only through
 * IKandyDeviceProfile. The parser creates it empty and fills it through the setters, and either
 * field may stay null.
 */
package com.ixroto.kandy.c.c.profile.model;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;

public class DeviceProfile implements IKandyDeviceProfile {

    private String deviceDisplayName;
    private String kandyDeviceId;

    public DeviceProfile() {

    }

    @Override
    public String getDeviceDisplayName() {
        return this.deviceDisplayName;
    }

    @Override
    public String getKandyDeviceId() {
        return this.kandyDeviceId;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public void setKandyDeviceId(String kandyDeviceId) {
        this.kandyDeviceId = kandyDeviceId;
    }
}
