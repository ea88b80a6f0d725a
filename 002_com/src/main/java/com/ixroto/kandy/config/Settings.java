/*
 * Holds fixed SDK configuration: an environment constant, a log level that can be changed, a
 * version string set in a static initializer, and one provider code per service module, which
 * KandyCore.getModule turns into a provider singleton.
 */
package com.ixroto.kandy.config;

import com.ixroto.kandy.provider.KandyProvider;

/**
 * Setting class contains all setting profiles for the Kandy SDK.
 */
public final class Settings {

    public enum Environment {
        PRODUCTION,
        DEVELOPMENT
    }

    public static final Environment environment = Environment.PRODUCTION;
    /**
     * Unlike the other settings this field is not final, so it can be reassigned at run time.
     */
    public static int logLevel = 1;

    public static final String VERSION; // Kandy version

    static {
        // environment is a final constant set to PRODUCTION, so only that branch runs when the
        // class loads, and every branch assigns the same string.
        switch (environment) {
            case DEVELOPMENT:
                VERSION = "v1.3";
                break;
            case PRODUCTION:
                VERSION = "v1.3";
                break;
            // The default branch makes the final VERSION definitely assigned on every path, which
            // a switch statement without a default does not do for the compiler.
            default:
                VERSION = "v1.3";
        }
    }

    // Provider type used for each module
    public static final int PROFILE_SERVICE_PROVIDER = KandyProvider.ROUTE;
    public static final int MESSAGE_SERVICE_PROVIDER = KandyProvider.ROUTE;
    public static final int PRESENCE_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int GROUP_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int ADDRESS_BOOK_PROVIDER = KandyProvider.KANDY;
    public static final int CALL_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int FILE_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int CONFERENCE_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int NOTIFICATION_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int CHAT_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int LOG_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int STORAGE_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int DEVICE_SERVICE_PROVIDER = KandyProvider.KANDY;
    public static final int EXTRA_SERVICE_PROVIDER = KandyProvider.KANDY;
}
