/*
 * Holds static settings that the rest of the library reads directly: the build environment, a
 * service version string derived from it, a mutable API level, and the provider type that backs
 * each feature area. ModuleLocator passes the platform fields to KandyCore.getModuleFor to choose
 * which provider serves each service.
 */
package com.ixroto.kandy.config;

import com.ixroto.kandy.provider.ProviderType;

/**
 * {@link KandyConfig} provides the global configuration for the project.</br>
 * The values can be accessed by any class inside the lib project.
 * 
 */
public class KandyConfig {
    
    public static enum Environment {
        PRODUCTION, DEVELOPMENT
    }
    
    /**
     * Must stay declared above version. Static fields initialize in textual order, and
     * resolveVersion switches on this field. Declared later, it would still be null, and the
     * switch would throw a NullPointerException.
     */
    public static final Environment environment = Environment.PRODUCTION;

    /**
     * The api level of the Kandy lib.
     */
    public static int apiLevel = 1;

    /**
     * The service version. 
     */
    public static final String version = resolveVersion();
    
    /**
     * Every branch yields the same string, so changing environment does not change version.
     */
    private static String resolveVersion() {
        switch(environment) {
        case DEVELOPMENT:
            return "v1.2";
        case PRODUCTION:
            return "v1.2";
        default:
             return "v1.2";
        }
    }
    
    public static final ProviderType routePlatformPrimary = ProviderType.ROUTE; 
    /**
     * Copies the primary value, so call services and the call bridge both come from the ROUTE
     * provider.
     */
    public static final ProviderType routePlatformSecondary = routePlatformPrimary;
    
    public static final ProviderType presencePlatform = ProviderType.KANDY;
    public static final ProviderType conferencePlatform = ProviderType.KANDY;
    public static final ProviderType chatPlatform = ProviderType.KANDY;
    public static final ProviderType contactPlatform = ProviderType.KANDY;
    public static final ProviderType chatsPlatform = ProviderType.KANDY;
    public static final ProviderType locationApiPlatform = ProviderType.KANDY;
    public static final ProviderType locationPlatform = ProviderType.KANDY;
    public static final ProviderType settingsPlatform = ProviderType.KANDY;
    public static final ProviderType notificationPlatform = ProviderType.KANDY;
    public static final ProviderType storagePlatform = ProviderType.KANDY;
}
