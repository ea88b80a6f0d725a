/*
 * Runs a single shared entry point to the SDK's services. The first getInstance call does all the
 * setup. It stores the application context globally, starts the SdkManager notification process,
 * sets the login type to normal and logs the version. It then checks the bundled WebRTC native
 * library against a configured MD5 hash and throws if they differ. Each getter logs a trace line
 * and hands back the matching service's own singleton, so this class keeps no service state of its
 * own.
 */
package com.ixroto.mobile.impl;

import android.content.Context;

import com.ixroto.mobile.api.ServiceProviderInterface;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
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
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;

public class ServiceProvider implements ServiceProviderInterface {
	private SdkManager sdkManager;
	/**
	 * Created lazily by the first getInstance call and then returned to every later caller.
	 */
	private static ServiceProvider instance = null;

	private final static String TAG = "ServiceProvider";

	/**
	 * The context is published to Globals before the SdkManager is obtained, so it is already set
	 * when the manager is created and its notification process starts.
	 */
	private ServiceProvider(Context applicationContext) {
		Globals.applicationContext = applicationContext;
		
		sdkManager = SdkManager.getInstance();
		sdkManager.startNotificationProcess();
	}
	
	/**
	 * Only the context passed on the first call is used; arguments on later calls are ignored.
	 */
	public static ServiceProvider getInstance(Context applicationContext) {		
		if (instance == null) {
			instance = new ServiceProvider(applicationContext);
			// Set only when the instance is first created, so later getInstance calls do not reset
			// a login type changed elsewhere.
			Config.loginType = Constants.LoginType.NORMAL;
			LogManager.log(Constants.LogLevel.INFO, TAG, "initialized service provider ver:" + instance.getVersion());
			
			// The library path is the app's native library directory plus the fixed file name,
			// giving for example "<nativeLibraryDir>/libjingle_peerconnection_so.so".
			String libdir = applicationContext.getApplicationInfo().nativeLibraryDir;
			String soFilePath = libdir + "/libjingle_peerconnection_so.so";
			String md5 = Helpers.calculateMD5Hash(soFilePath);
			
			// The comparison ignores case, so upper- or lower-case hash text both match. If
			// calculateMD5Hash returns null, equalsIgnoreCase returns false and the exception is
			// thrown.
			if (Config.nativeLibraryHash.equalsIgnoreCase(md5) == false) {
				throw new RuntimeException("so file is not matched. Please be sure that you are using the correct and unmodified file.");
			}
		}
		return instance;
	}

	/**
	 * Each getter delegates to the service's static getInstance on every call, so repeated calls
	 * yield the same service object.
	 */
	@Override
	public AddressBookServiceInterface getAddressBookServiceService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getAddressBookServiceService");
		return AddressBookService.getInstance();
	}

	@Override
	public PresenceServiceInterface getPresenceService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getPresenceService");
		return PresenceService.getInstance();		
	}

	@Override
	public RegistrationServiceInterface getRegistrationService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getRegistrationService");
		return RegistrationService.getInstance();
	}

	@Override
	public CallServiceInterface getCallService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallService");
		return CallService.getInstance();
	}

	@Override
	public CallLogServiceInterface getCallLogService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallLogService");
		return CallLogService.getInstance();
	}

	@Override
	public ImServiceInterface getIMService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getIMService");
		return IMService.getInstance();
	}
	
	@Override
	public EventServiceInterface getEventService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "getEventService");
		return EventService.getInstance();
	}

	/**
	 * A fixed string, also written into the initialization log line.
	 */
	@Override
	public String getVersion() {
		return "3.1.1.7b";
	}
}
