/*
 * Implements the device profile API as a singleton with no state of its own. Both updating this
 * device's profile and listing the user's device profiles are delegated, with the caller's
 * listener, to the profile module that KandyCore returns at the time of each call.
 */
package com.ixroto.kandy.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class ProfileService implements IKandyProfileService {

    private static final String TAG = ProfileService.class.getSimpleName();

    private static ProfileService instance = null;

    /**
     * Instantiates a new profile service.
     */
    private ProfileService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized ProfileService getInstance() {
        // This is lazy initialisation guarded by the synchronized method; the private constructor
        // makes it the only place an instance is created.
        if (instance == null) {
            instance = new ProfileService();
        }
        return instance;
    }

    @Override
    public void updateDeviceProfile(final KandyDeviceProfileParams deviceProfileParams,
                                    final KandyResponseListener kandyResponseListener) {
        KandyCore.getInstance().getModules().getProfileModule().updateDeviceProfile(deviceProfileParams, kandyResponseListener);
    }

    @Override
    public void getUserDeviceProfiles(KandyDeviceProfileResponseListener kandyResponseListener) {
        KandyCore.getInstance().getModules().getProfileModule().getUserDeviceProfiles(kandyResponseListener);
    }
}
