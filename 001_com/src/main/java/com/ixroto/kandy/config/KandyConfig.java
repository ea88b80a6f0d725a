/*
 * Holds fixed build settings: the environment, the starting log level, a version string, and the
 * provider type that backs each service area, which ModuleProviderImpl reads to pick a factory.
 */
package com.ixroto.kandy.config;

import com.ixroto.kandy.providers.ProviderType;

public class KandyConfig {

	public static final Environment environment = Environment.PRODUCTION;
	/**
	 * This field is not final, but KandyLog copies it into its own level only once, when that
	 * class initializes. The default ERROR (1) lets only KandyLog.e through.
	 */
	public static int logLevel = com.ixroto.kandy.api.utils.KandyLog.Level.ERROR;
	/**
	 * Has to stay below environment, because static fields initialize top to bottom and
	 * buildVersion switches on environment, which would still be null above it.
	 */
	public static final String version = buildVersion();

	public static final ProviderType callType = ProviderType.ROUTE;
	public static final ProviderType sessionType = ProviderType.ROUTE;
	public static final ProviderType accessType = ProviderType.KANDY;
	public static final ProviderType presenceType = ProviderType.KANDY;
	public static final ProviderType chatType = ProviderType.KANDY;
	public static final ProviderType groupType = ProviderType.KANDY;
	public static final ProviderType eventsType = ProviderType.KANDY;
	public static final ProviderType locationType = ProviderType.KANDY;
	public static final ProviderType profileType = ProviderType.KANDY;
	public static final ProviderType pushType = ProviderType.KANDY;
	public static final ProviderType billingType = ProviderType.KANDY;
	public static final ProviderType storageType = ProviderType.KANDY;
	public static final ProviderType conferenceType = ProviderType.KANDY;
	public static final ProviderType audioType = ProviderType.KANDY;

	private static String buildVersion() {
		String ret = "v1.2";

		// Both cases break without touching ret, so either environment yields "v1.2".
		switch (environment)
		{
			case DEVELOPMENT:
				break;
			case PRODUCTION:
				break;
		}

		 return ret;
	}

	public enum Environment
	{
		PRODUCTION,
		DEVELOPMENT
	}


}
