/*
 * Lazily creates one shared KandyCore that owns the module provider, the service facade, a session
 * store, a logger and a report sender, and returns other components through their own getInstance
 * calls. getModule maps a ProviderType to the factory that ModuleProviderImpl forwards each
 * request to.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.analytics.ReportSender;
import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.KandyEventDispatcher;
import com.ixroto.kandy.eventhandling.KandySessionStore;
import com.ixroto.kandy.core.request.ServiceProvider2;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.g.access.KandyAccessImpl;
import com.ixroto.kandy.g.provisioning.ProvisioningImpl;
import com.ixroto.kandy.network.settings.CertificatePinningSettings;
import com.ixroto.kandy.network.settings.NetworkSettings;
import com.ixroto.kandy.providers.ProviderType;
import com.ixroto.kandy.provider.ServiceFactory;
import com.ixroto.kandy.providers.route.RouteServiceFactory;
import com.ixroto.kandy.impl.call.KandyServiceFactory;

@SuppressWarnings("ALL")
public class KandyCore {
	private static final String TAG = KandyCore.class.getSimpleName();
	
	private static KandyCore instance = null;

	private ModuleProviderImpl modules;
	private KandyServicesImpl services;
	private KandySessionStore authManager;
	private KandyEventDispatcher connectionManager;
	private CertificatePinningSettings networkClient;

	private KandyLog logger;
	private ReportSender helper;


	private KandyCore() {
		// This debug line passes the level check only if the level was raised above the default
		// ERROR. It is also dropped unless some KandyLog was built earlier, since the logger is
		// installed further down.
		KandyLog.d(TAG, "initialize " + TAG);
		this.modules = new ModuleProviderImpl();
		this.services = new KandyServicesImpl();

		this.authManager = new KandySessionStore();

        connectionManager = KandyEventDispatcher.getInstance();
		networkClient = CertificatePinningSettings.getInstance();

		// Constructing KandyLog replaces its static logger with a new LogcatLogger. Until some
		// KandyLog has been built, that logger is null and every KandyLog call is silently
		// dropped.
		logger = new KandyLog();
		helper = new ReportSender();
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot each build an
	 * instance.
	 */
	public synchronized static KandyCore getInstance() {
		if (instance == null) instance = new KandyCore();

		return instance;
	}

	public ModuleProviderImpl getModules() {
		return modules;
	}
	
	public KandyServicesImpl getServices() {
		return services;
	}

	public IKandyProvisioning getProvisioning() {
		return ProvisioningImpl.getInstance();
	}

	public IKandyAccess getAccess() {
		return KandyAccessImpl.getInstance();
	}

	public KandySessionStore getAuthManager() {
		return authManager;
	}

	public KandyEventDispatcher getConnectionManager() {
		return connectionManager;
	}

	public IKandyGlobalSettings getGlobalSettings() {
		return KandyGlobalSettingsImpl.getInstance();
	}

	public NetworkSettings getNetworkClient() {
		return networkClient;
	}

	public KandyLog getLogger() {
		return logger;
	}

	public ReportSender getHelper() {
		return helper;
	}

	/**
	 * Example: ROUTE returns RouteServiceFactory's instance. FRING throws
	 * UnsupportedOperationException, and a null argument throws NullPointerException from the
	 * switch. A constant not listed here returns null.
	 */
	public ServiceProvider2 getModule(ProviderType providerType){
		ServiceProvider2 serviceProvider = null;
		switch (providerType) {
			case KANDY:
				serviceProvider = ServiceFactory.getInstance();
				break;
			case ROUTE:
				serviceProvider = RouteServiceFactory.getInstance();
				break;
			case SPIDER:
				serviceProvider = KandyServiceFactory.getInstance();
				break;
			case FRING:
				throw new UnsupportedOperationException();
		}
		return serviceProvider;
	}
}
