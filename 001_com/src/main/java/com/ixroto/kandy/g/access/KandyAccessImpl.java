/*
 * Implements IKandyAccess as a lazily created singleton that forwards its operations to the access
 * module reached through KandyCore's modules. It keeps no state besides the instance itself.
 * getConnectionState is the exception: it answers DISCONNECTED without asking the access module
 * when RegistrationManager.peekInstance returns null.
 */
package com.ixroto.kandy.g.access;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.registration.RegistrationManager;

/**
 * This class is an implementation of {@linkplain IKandyAccess}
 * 
 */
public class KandyAccessImpl implements IKandyAccess {

    private final static String TAG = KandyAccessImpl.class.getSimpleName();

    private static KandyAccessImpl instance = null;

    private KandyAccessImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized KandyAccessImpl getInstance() {
        if (instance == null) {
            instance = new KandyAccessImpl();
        }
        return instance;
    }

    @Override
    public void registerNotificationListener(KandyConnectServiceNotificationListener listener) {
        // The access module holds the registration. This class keeps no reference to the listener.
        KandyCore.getInstance().getModules().getAccessModule().registerNotificationListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyConnectServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getAccessModule().unregisterNotificationListener(listener);
    }

    @Override
    public void login(KandyRecord user, String password, KandyLoginResponseListener loginListener) {
        // Password login passes null as the third argument to the module's login.
        KandyCore.getInstance().getModules().getAccessModule().login(user, password, null, loginListener);
    }

    @Override
    public void login(String userAccessToken, KandyLoginResponseListener loginListener) {
        // Access-token login uses a separate module method and takes no user or password.
        KandyCore.getInstance().getModules().getAccessModule().loginWithAccessToken(userAccessToken, loginListener);
    }

    @Override
    public void logout(KandyLogoutResponseListener logoutListener) {
        // The outcome reaches the caller only through logoutListener.
        KandyCore.getInstance().getModules().getAccessModule().logout(logoutListener);
    }

    @Override
    public KandyConnectionState getConnectionState() {
        
        // The access module is asked for the state only when RegistrationManager.peekInstance
        // returns an instance; otherwise the result is DISCONNECTED.
        if (RegistrationManager.peekInstance() != null) {

            return KandyCore.getInstance().getModules().getAccessModule().getConnectionState();
        }

        return KandyConnectionState.DISCONNECTED;
    }

    @Override
    public void goToSleep() {
        // Forwarded as is; this class keeps no sleep state of its own.
        KandyCore.getInstance().getModules().getAccessModule().goToSleep();
    }
}
