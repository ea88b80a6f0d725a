package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the result of getUserDeviceProfiles. On success one profile arrives per registered
 * device of the user.
 */
public abstract class KandyDeviceProfileResponseListener extends KandyBaseResponseListener {

    /**
     * Invoked upon successful completion of the {@link IKandyProfileService#getUserDeviceProfiles(KandyDeviceProfileResponseListener)}
     * RESTful operation.
     *
     * @param deviceProfiles
     *            List of the user's devices profile.
     */
    public abstract void onRequestSuccess(ArrayList<IKandyDeviceProfile> deviceProfiles);


}
