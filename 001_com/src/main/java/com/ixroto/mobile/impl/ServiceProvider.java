/*
 * Creates one shared ServiceProvider on first request and hands out the SDK's service objects
 * through it. Creating it stores the application context globally, starts the SdkManager
 * notification process and sets normal login. That first call also logs the version and compares
 * an MD5 hash of the bundled native library against a configured value. The getters do not use
 * this provider's state; each delegates to the matching service's static getInstance.
 */
package com.ixroto.mobile.impl;

import android.content.Context;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.LoginType;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.addressbook.AddressBookService;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.calllog.CallLogService;
import com.ixroto.mobile.impl.services.event.EventService;
import com.ixroto.mobile.impl.services.im.IMService;
import com.ixroto.mobile.impl.services.presence.PresenceService;
import com.ixroto.mobile.impl.services.registration.RegistrationService;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;

/**
 * Entry point of the 4.0.0.1b services; it offers the getters of ServiceProviderInterface, which the flat
 * com.ixroto.mobile.ServiceProvider implements.
 */
public class ServiceProvider {

    /**
     * Set once in the constructor; no other member of this class reads it.
     */
    private SdkManager sdkManager;
    private static final String TAG = "ServiceProvider";
    /**
     * Null until the first getInstance call, and assigned at most once.
     */
    private static ServiceProvider instance;

    private ServiceProvider(Context context) {
        // Stored before SdkManager is touched, so SdkManager can already reach the context when
        // getInstance and startNotificationProcess run.
        Globals.applicationContext = context;
        sdkManager = SdkManager.getInstance();
        sdkManager.startNotificationProcess();
    }

    /**
     * Get an instance of the API. If an instance has been created this will be returned, otherwise a new instance is created.
     * @return The newly instantiated service provider.
     *
     */
    public static ServiceProvider getInstance(Context context) {

        // The context argument is used only on the call that creates the instance; later calls
        // ignore it and return the same object.
        if (null == instance) {
            instance = new ServiceProvider(context);
            Config.loginType = LoginType.NORMAL;
            LogManager.log(LogLevel.INFO, TAG, "initialized service provider ver:" + instance.getVersion());

            // Verify that the bundled native WebRTC library is unmodified
            String so_hash = Helpers.calculateMD5Hash( context.getApplicationInfo().nativeLibraryDir + "/libjingle_peerconnection_so.so" );
            // Compared case-insensitively, so an upper-case and a lower-case hex spelling of the
            // same hash both pass. The check runs only on the call that creates the instance.
            if(!Config.nativeLibraryHash.equalsIgnoreCase(so_hash)){
                throw new RuntimeException("so file is not matched. Please be sure that you are using the correct and unmodified file.");
            }

        }
        return instance;

    }

    /**
     * Each getter logs at TRACE and returns the service's own getInstance result, so for
     * AddressBookService repeated calls yield the same object.
     */
    public AddressBookServiceInterface getAddressBookServiceService() {
        LogManager.log(LogLevel.TRACE, TAG, "getAddressBookServiceService");
        return AddressBookService.getInstance();
    }

    public PresenceServiceInterface getPresenceService() {
        LogManager.log(LogLevel.TRACE, TAG, "getPresenceService");
        return PresenceService.getInstance();
    }

    public RegistrationServiceInterface getRegistrationService() {
        LogManager.log(LogLevel.TRACE, TAG, "getRegistrationService");
        return RegistrationService.getInstance();
    }

    public CallServiceInterface getCallService() {
        LogManager.log(LogLevel.TRACE, TAG, "getCallService");
        return CallService.getInstance();
    }

    public CallLogServiceInterface getCallLogService() {
        LogManager.log(LogLevel.TRACE, TAG, "getCallLogService");
        return CallLogService.getInstance();
    }

    public ImServiceInterface getIMService() {
        LogManager.log(LogLevel.TRACE, TAG, "getIMService");
        return IMService.getInstance();
    }

    public EventServiceInterface getEventService() {
        LogManager.log(LogLevel.TRACE, TAG, "getEventService");
        return EventService.getInstance();
    }

    /**
     * Also written into the INFO log when the instance is first created.
     */
    public String getVersion() {
        return "4.0.0.1b";
    }
}
