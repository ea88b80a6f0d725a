/*
 * Gives the app one lazily created profile service object whose methods pass their arguments
 * unchanged to the profile module, looked up through KandyCore at call time. No profile data is
 * cached here. Updates and fetches complete asynchronously through the listener each caller
 * supplies. Notification listeners are added to and removed from the module.
 */
package com.ixroto.kandy.profile2;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.services.profile.KandyProfileServiceNotificationListener;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUserProfileResposeListener;
import com.ixroto.kandy.api.services.profile.KandyUsersProfileResposeListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

/**
 * Singleton implementation of {@link IKandyProfileService} that forwards its calls
 * to the core profile module.
 */
public final class ProfileService implements IKandyProfileService
{
    private static ProfileService instance = null;

    private ProfileService()
    {
        KandyLog.d("KandyProfileService", "initialize KandyProfileService");
    }

    /**
     * Synchronized so that concurrent first calls share a single instance instead of racing to
     * create two.
     */
    public static synchronized ProfileService getInstance()
    {
        if (instance == null)
        {
            instance = new ProfileService();
        }
        return instance;
    }

    @Override
    public final void registerNotificationListener(KandyProfileServiceNotificationListener listener)
    {
        // Pair each registration with unregisterNotificationListener using the same listener
        // object, since removal is passed to the module by that reference.
        KandyCore.getInstance().getModules().getProfileModule().addListener(listener);
    }

    @Override
    public final void unregisterNotificationListener(KandyProfileServiceNotificationListener listener)
    {
        KandyCore.getInstance().getModules().getProfileModule().removeListener(listener);
    }

    @Override
    public final void updateDeviceProfile(KandyDeviceProfileParams deviceProfileParams, KandyResponseListener responseListener)
    {
        // Device profile params go to updateDeviceProfile, and getUserDeviceProfiles reads
        // profiles back through fetchDeviceProfiles.
        KandyCore.getInstance().getModules().getProfileModule().updateDeviceProfile(deviceProfileParams, responseListener);
    }

    @Override
    public final void getUserDeviceProfiles(KandyDeviceProfileResponseListener responseListener)
    {
        KandyCore.getInstance().getModules().getProfileModule().fetchDeviceProfiles(responseListener);
    }

    @Override
    public final void updateUserName(String userNickName, KandyResponseListener responseListener)
    {
        // The nickname goes to the module's updateDisplayName; no trimming or empty check is done
        // here.
        KandyCore.getInstance().getModules().getProfileModule().updateDisplayName(userNickName, responseListener);
    }

    @Override
    public final void updateAllowSendRead(boolean allowSendRead, KandyResponseListener responseListener)
    {
        // The allowSendRead flag is passed as given to setAllowSendRead.
        KandyCore.getInstance().getModules().getProfileModule().setAllowSendRead(allowSendRead, responseListener);
    }

    @Override
    public final void updateUserImage(Uri imageUri, KandyResponseListener responseListener)
    {
        // Only the Uri is passed on; reading the image it points to is left to updateAvatar.
        KandyCore.getInstance().getModules().getProfileModule().updateAvatar(imageUri, responseListener);
    }

    @Override
    public final void updateProfile(KandyUserProfileParams userProfileParams, KandyResponseListener responseListener)
    {
        KandyCore.getInstance().getModules().getProfileModule().updateUserProfile(userProfileParams, responseListener);
    }

    @Override
    public final void getUserProfile(KandyUserProfileResposeListener profileResposeListener)
    {
        // Takes no record, unlike getUserProfileByKandyRecord, and calls the module's
        // fetchOwnProfile.
        KandyCore.getInstance().getModules().getProfileModule().fetchOwnProfile(profileResposeListener);
    }

    @Override
    public final void getUserProfileByKandyRecord(KandyRecord kandyRecord, KandyUserProfileResposeListener kandyUserProfileResposeListener)
    {
        KandyCore.getInstance().getModules().getProfileModule().fetchUserProfileById(kandyRecord, kandyUserProfileResposeListener);
    }

    @Override
    public final void getUserProfiles(List<KandyRecord> kandyRecords, KandyUsersProfileResposeListener profileResposeListener)
    {
        // The whole list is passed to the module in a single call with one listener, rather than
        // one call per record.
        KandyCore.getInstance().getModules().getProfileModule().fetchUsersProfiles(kandyRecords, profileResposeListener);
    }

    @Override
    public final void removeProfileImage(KandyResponseListener kandyResponseListener)
    {
        KandyCore.getInstance().getModules().getProfileModule().fetchProfileSettings(kandyResponseListener);
    }
    
}
