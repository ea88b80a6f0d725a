/*
 * Exposes device profile update and retrieval as a lazily created singleton. Both methods hand
 * their arguments to the profile manager looked up through KandyCore's module locator on each
 * call, not through getModules as the location and presence services do.
 */
package com.ixroto.kandy.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class ProfileService implements IKandyProfileService {

    private static final String logTag = ProfileService.class.getSimpleName();
    private static ProfileService instance = null;

    private ProfileService() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public synchronized static ProfileService getInstance() {
        if (instance == null) {
            instance = new ProfileService();
        }
        return instance;
    }
    
    @Override
    public void updateDeviceProfile(KandyDeviceProfileParams params, KandyResponseListener callback) {
        // The method returns nothing, so any result or error for the update reaches the caller
        // only through the callback.
        KandyCore.getInstance().getModuleLocator().getProfileManager().updateDeviceProfile(params, callback);
    }

    @Override
    public void getUserDeviceProfiles(KandyDeviceProfileResponseListener callback) {
        KandyCore.getInstance().getModuleLocator().getProfileManager().getUserDeviceProfiles(callback);
    }
}
