/*
 * Acts as the single entry point to the SDK: the first getInstance call stores the application
 * context globally, starts the push notification process through SdkManager, sets the login type
 * to normal, and checks the bundled native peer-connection library against a configured hash,
 * throwing a RuntimeException if they differ. Later calls return the same object and repeat none
 * of this. Each getter logs a trace line and returns the shared singleton of one service, so
 * callers obtain every service through this class instead of constructing them.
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
	private static final String TAG="ServiceProvider";
	/**
	 * Created lazily by getInstance and null until its first call.
	 */
	private static ServiceProvider instance = null;

	private ServiceProvider(Context context) {
		// Set before SdkManager is touched, so the context is already in Globals when the
		// notification process starts.
		Globals.applicationContext = context;

		// initialize push notification process
		sdkManager = SdkManager.getInstance();
		sdkManager.startNotificationProcess();
	}

	public static ServiceProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceProvider(context);
			Config.loginType = Constants.LoginType.NORMAL;
			LogManager.log(Constants.LogLevel.INFO, TAG, "initialized service provider ver:" + instance.getVersion());


			// Hashes the library file inside the app's native library directory. The comparison
			// with Config ignores letter case, and the check runs only on the call that creates
			// the instance.
			String libFileHash = Helpers.calculateMD5Hash(context.getApplicationInfo().nativeLibraryDir + "/libjingle_peerconnection_so.so");
			if(!Config.nativeLibraryHash.equalsIgnoreCase(libFileHash))
				throw new RuntimeException("so file is not matched. Please be sure that you are using the correct and unmodified file.");

		}

		return instance;
	}

	@Override
	public AddressBookServiceInterface getAddressBookServiceService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getAddressBookServiceService");
		return (AddressBookService.getInstance());
	}

	@Override
	public PresenceServiceInterface getPresenceService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getPresenceService");
		return PresenceService.getInstance();
	}

	@Override
	public RegistrationServiceInterface getRegistrationService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getRegistrationService");
		return RegistrationService.getInstance();
	}

	@Override
	public CallServiceInterface getCallService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getCallService");
		return CallService.getInstance();
	}

	@Override
	public CallLogServiceInterface getCallLogService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getCallLogService");
		return CallLogService.getInstance();
	}

	@Override
	public String getVersion() {
		// Fixed string that is also written to the log when the provider is first created.
		return "3.1.1.5b";
	}

	@Override
	public ImServiceInterface getIMService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getIMService");
		return IMService.getInstance();
	}

	@Override
	public EventServiceInterface getEventService() {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"getEventService");
		return EventService.getInstance();
	}

	// Private Members
	private SdkManager sdkManager;

}
