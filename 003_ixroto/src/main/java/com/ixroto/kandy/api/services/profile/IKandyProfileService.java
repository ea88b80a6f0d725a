package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Reads the user's registered device profiles and updates a device display name. Both are
 * asynchronous RESTful operations that report through their listeners.
 */
public interface IKandyProfileService {

    /**
     * A RESTful operation receiving basic information about a user's registered device.
     *
     * @param kandyDeviceProfileResponseListener
     * 		Notified upon successful or failed termination of the RESTful operation. 
     */
    public void getUserDeviceProfiles(KandyDeviceProfileResponseListener kandyDeviceProfileResponseListener);
    
    /**
     * A RESTful operation transmitting a user's device display name. 
     *
     * @param kandyDeviceProfileParams
     * 		The profile parameters.
     * @param kandyResponseListener
     * 		Notified upon successful or failed termination of RESTful operation. 
     */
    public void updateDeviceProfile(
    		KandyDeviceProfileParams kandyDeviceProfileParams, KandyResponseListener kandyResponseListener);
}
