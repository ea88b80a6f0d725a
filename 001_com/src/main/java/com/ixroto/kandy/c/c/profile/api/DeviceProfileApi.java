package com.ixroto.kandy.c.c.profile.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;

/**
 * This interface defines a handler for managing Profile Data logic
 *
 * @see KandyDeviceProfileParams
 */
public interface DeviceProfileApi {

    /**
     * Update a specific device profile
     *
     * @see KandyDeviceProfileParams
     * @see KandyResponseListener
     */
    public void updateDeviceProfile(final KandyDeviceProfileParams profileParams, final KandyResponseListener
            profileResponseListener);

    /**
     * Get a list of information about all devices for logged user.
     *
     * @see KandyDeviceProfileResponseListener
     */
    public void getDeviceProfile(final KandyDeviceProfileResponseListener profileResponseListener);

}
