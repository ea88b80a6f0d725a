/*
 * Sets up a process-wide provider for anonymous login and offers only the call service. The first
 * getInstance call stores the application context, sets the configured login type to anonymous,
 * starts the SDK notification process and logs once. Later calls return the same object and ignore
 * their context argument. getVersion builds a version string from the Config fields.
 */
package com.ixroto.mobile.implementation.services;

import android.content.Context;

import com.ixroto.mobile.api.services.AnonymousServiceProviderInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.sdkmanager.SdkManager;
import com.ixroto.mobile.implementation.services.call.CallMeService;
import com.ixroto.mobile.implementation.services.registration.RegistrationService;
import com.ixroto.mobile.implementation.utilities.Globals;

/**
 * Implementation class for {@link AnonymousServiceProviderInterface}.
 * 
 */
public class AnonymousServiceProvider implements AnonymousServiceProviderInterface {

    private static final String TAG = "ServiceProvider"; //$NON-NLS-1$

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build a
     * single provider.
     */
    private static AnonymousServiceProvider instance;

    private AnonymousServiceProvider(Context context) {
        Globals.applicationContext = context;
        Config.loginType = Constants.LoginType.ANONYMOUS;
    }

    public static synchronized AnonymousServiceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AnonymousServiceProvider(context);
            SdkManager.getInstance().startNotificationProcess();
            LogManager.log(Constants.LogLevel.INFO, TAG, "initialized service provider"); //$NON-NLS-1$
        }
        return instance;
    }

    @Override
    public CallServiceInterface getCallService() {

        // The registration singleton is obtained first and its result discarded; only the call-me
        // service is returned to the caller.
        RegistrationService.getInstance();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallService"); //$NON-NLS-1$

        return CallMeService.getInstance();
    }

    @Override
    public String getVersion() {
        String version = ""; //$NON-NLS-1$
        // For example, Config values 2, 1, 0 with versionBeta 3 give "2.1.0 Beta3", and a
        // versionBeta of 0 or below gives "2.1.0".
        version += Config.versionMajor + "." + Config.versionMinor + "." + Config.versionPatch; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (Config.versionBeta > 0) {
            version += " Beta" + Config.versionBeta; //$NON-NLS-1$
        }
        return version;
    }
}
