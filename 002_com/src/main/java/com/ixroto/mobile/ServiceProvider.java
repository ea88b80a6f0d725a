/*
 * Entry point that hands out the SDK's services. On its first call, getInstance creates one
 * ServiceProvider, stores the application context in Globals and sets the login type to NORMAL. It
 * also checks the MD5 hash of the bundled native peer-connection library against
 * Config.nativeLibraryHashes. Each getter logs a trace line and returns that service's own
 * singleton, except RegistrationService, which this provider creates lazily and keeps in a field.
 */
package com.ixroto.mobile;

import android.content.Context;

import com.ixroto.mobile.api.ServiceProviderInterface;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.addressbook.AddressBookService;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.calllog.CallLogService;
import com.ixroto.mobile.impl.services.im.IMService;
import com.ixroto.mobile.impl.services.presence.PresenceService;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;

/**
 * The <b>com.ixroto.mobile.ServiceProvider</b> class is the point from which
 * you can get the instances of all services.
 * <p>
 * <b>See also</b>
 * </p>
 * <ul>
 * <li>ServiceProviderInterface</li>
 * </ul>
 */
public class ServiceProvider implements ServiceProviderInterface {

    private static final String TAG = "ServiceProvider";

    /**
     * Set on the first getInstance call; later calls return it and ignore their context.
     */
    private static ServiceProvider instance = null;


    private SdkManager sdkManager;
    private RegistrationService registrationService;

    /**
     * Private, so instances come only through getInstance.
     */
    private ServiceProvider(Context context) {
        Globals.applicationContext = context;
        this.sdkManager = SdkManager.getInstance();        
    }


    public static ServiceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceProvider(context);
            // Each new provider resets the login type to NORMAL. RegistrationService reads it in
            // its constructor, so any other login type must be set after this and before the first
            // getRegistrationService call.
            Config.loginType = Constants.LoginType.NORMAL;

            LogManager.log(Constants.LogLevel.INFO,TAG,"initialized service provider ver:"+instance.getVersion());
            
            // Verify the bundled native library against the known hashes
            String nothiveMD5 = Helpers.calculateMD5Hash(context.getApplicationInfo().nativeLibraryDir + "/libjingle_peerconnection_so.so");
            
            // The hash is lowercased before lookup, so the set must hold lowercase hex strings. A
            // null result fails the same way as an unknown hash.
            if(nothiveMD5 == null || !Config.nativeLibraryHashes.contains(nothiveMD5.toLowerCase()))
			{
				throw new RuntimeException("so file is not matched. Please be sure that you are using the correct and unmodified file.");
			}
        }
        
        return instance;
    }

    @Override
    public AddressBookServiceInterface getAddressBookServiceService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getAddressBookServiceService");
        return AddressBookService.getInstance();
    }

    @Override
    public PresenceServiceInterface getPresenceService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getPresenceService");
        return PresenceService.getInstance();
    }

    @Override
    public RegistrationService getRegistrationService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getRegistrationService");
        
        // One RegistrationService per provider, created on first request so its constructor sees
        // the login type current at that moment.
        if(registrationService == null){
            registrationService = new RegistrationService();
        }
        
        return registrationService;
    }

    @Override
    public CallServiceInterface getCallService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getCallService");
        return CallService.getInstance();
    }

    @Override
    public CallLogServiceInterface getCallLogService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getCallLogService");
        return CallLogService.getInstance();
    }

    @Override
    public ImServiceInterface getIMService() {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getIMService");
        return IMService.getInstance();
    }

    @Override
    public EventService getEventService()
    {
        LogManager.log(Constants.LogLevel.TRACE,TAG,"getEventService");
        return  EventService.getInstance();
    }

    @Override
    public String getVersion() {
        // Fixed version string, also written to the log when the provider is created.
        return "4.4.2";
    }
}
