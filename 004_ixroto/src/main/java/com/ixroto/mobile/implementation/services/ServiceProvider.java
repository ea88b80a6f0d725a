/*
 * Sets up a process-wide provider for normal login and hands out the address book, presence,
 * registration, call, call log and IM services. On the first getInstance call, the constructor
 * stores the application context and starts the SDK notification process. getInstance then sets
 * the login type to normal and logs the version. Each accessor logs a trace line and returns the
 * result of that service's own getInstance, so callers reach the services through this provider
 * rather than building them.
 */
package com.ixroto.mobile.implementation.services;

import android.content.Context;

import com.ixroto.mobile.api.services.ServiceProviderInterface;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.sdkmanager.SdkManager;
import com.ixroto.mobile.implementation.services.addressbook.AddressBookService;
import com.ixroto.mobile.implementation.services.call.CallService;
import com.ixroto.mobile.implementation.services.calllog.CallLogService;
import com.ixroto.mobile.implementation.services.im.IMService;
import com.ixroto.mobile.implementation.services.presence.PresenceService;
import com.ixroto.mobile.implementation.services.registration.RegistrationService;
import com.ixroto.mobile.implementation.utilities.Globals;

/**
 * Implementation class for {@link ServiceProviderInterface}.
 * 
 */
public class ServiceProvider implements ServiceProviderInterface {

	private static final String TAG = "ServiceProvider"; //$NON-NLS-1$

	private static ServiceProvider instance;

	/**
	 * Holds the same SdkManager.getInstance result that the constructor used to start the
	 * notification process.
	 */
	private SdkManager sdkManager;

	private ServiceProvider(Context context) {
		Globals.applicationContext = context;
		sdkManager = SdkManager.getInstance();
		sdkManager.startNotificationProcess();
	}

	/**
	 * The constructor's work (context and notifications) runs before Config.loginType becomes
	 * NORMAL. The context argument passed on later calls is ignored.
	 */
	public static ServiceProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceProvider(context);
			// The anonymous provider's constructor also writes the login type, so whichever of the
			// two providers is created later decides the value.
			Config.loginType = Constants.LoginType.NORMAL;
			LogManager.log(Constants.LogLevel.INFO, TAG,
					"initialized service provider" + " ver:" + instance.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return instance;
	}

	@Override
	public AddressBookServiceInterface getAddressBookServiceService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getAddressBookServiceService"); //$NON-NLS-1$

		return AddressBookService.getInstance();
	}

	@Override
	public PresenceServiceInterface getPresenceService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getPresenceService"); //$NON-NLS-1$

		return PresenceService.getInstance();
	}

	@Override
	public RegistrationServiceInterface getRegistrationService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getRegistrationService"); //$NON-NLS-1$

		return RegistrationService.getInstance();
	}

	@Override
	public CallServiceInterface getCallService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallService"); //$NON-NLS-1$

		return CallService.getInstance();
	}

	@Override
	public CallLogServiceInterface getCallLogService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallLogService"); //$NON-NLS-1$

		return CallLogService.getInstance();
	}

	@Override
	public ImServiceInterface getIMService() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "getIMService"); //$NON-NLS-1$

		return IMService.getInstance();
	}

	@Override
	public String getVersion() {
		String version = ""; //$NON-NLS-1$
		// Same format as the anonymous provider: 3.0.2 with versionBeta 0 gives "3.0.2", and with
		// versionBeta 1 gives "3.0.2 Beta1".
		version += Config.versionMajor + "." + Config.versionMinor + "." + Config.versionPatch; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (Config.versionBeta > 0) {
			version += " Beta" + Config.versionBeta; //$NON-NLS-1$
		}
		return version;
	}

}
