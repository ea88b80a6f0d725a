package com.ixroto.kandy.api.utils;

import android.text.TextUtils;

import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.impl.AndroidLogger;

/**
 * Static logging front end. Messages pass the level filter, get the tag "<prefix>KANDY_<tag>" and
 * go to the shared sLogger.
 */
public class KandyLog {

/**
 * Log levels for kandyLogger
 *
 *
 */

        public class Level {

            /**
             * A lower value means more severe. A message is logged when LOG_LEVEL is at least its
             * level, so VERBOSE (5) lets everything through and ASSERT (0) blocks even errors.
             */
            public static final int ASSERT = 0;

            public static final int ERROR = 1;

            public static final int WARN = 2;

            public static final int INFO = 3;

            public static final int DEBUG = 4;

            public static final int VERBOSE = 5;

        }

    /**
     * An instance method, but it replaces the static logger used by all callers.
     */
    public void setLogger(IKandyLogger kandyLogger) {
        sLogger = kandyLogger;
    }

    public void setLogLevel(int newLogLevel) {
        LOG_LEVEL = newLogLevel;
    }

    public int getLogLevel(){
        return LOG_LEVEL;
    }

    /**
     * A null or empty prefix keeps the previous one. "app" turns tag "KandyError" into
     * "app_KANDY_KandyError".
     */
    public static void setLogPrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            mUserPrefix = prefix;
            mUserPrefix += "_";
        }
    }

    /**
     * Starts from Settings.logLevel. setLogLevel changes it for all callers.
     */
    private static int LOG_LEVEL = Settings.logLevel;

    private static String mUserPrefix = "";

    private static IKandyLogger sLogger = null;



    /**
     * Building any instance replaces the shared logger with AndroidLogger, including one set
     * earlier through setLogger.
     */
    public KandyLog() {
        //Default logger is Android logger
        sLogger = new AndroidLogger();
    }

    /**
     * Overloaded Log Filter
     *
     * @param tag     String TAG
     * @param message String message
     */
    public static void v(String tag, String message) {
        if (LOG_LEVEL >= Level.VERBOSE)
            log(Level.VERBOSE, mUserPrefix + "KANDY_" + tag, message);

    }

    /**
     * Overloaded Throwable Filter
     *
     * @param tag
     * @param message
     * @param throwable
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (LOG_LEVEL >= Level.VERBOSE)
            log(Level.VERBOSE, mUserPrefix + "KANDY_" + tag, message, throwable);

    }

    /**
     * Overloaded Log Filter
     *
     * @param tag     String TAG
     * @param message String message
     */
    public static void d(String tag, String message) {
        if (LOG_LEVEL >= Level.DEBUG)
            log(Level.DEBUG, mUserPrefix + "KANDY_" + tag, message);

    }

    /**
     * Overloaded Throwable Filter
     *
     * @param tag
     * @param message
     * @param throwable
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (LOG_LEVEL >= Level.DEBUG)
            log(Level.DEBUG, mUserPrefix + "KANDY_" + tag, message, throwable);

    }

    /**
     * Overloaded Log Filter
     *
     * @param tag     String TAG
     * @param message String message
     */
    public static void i(String tag, String message) {
        if (LOG_LEVEL >= Level.INFO)
            log(Level.INFO, mUserPrefix + "KANDY_" + tag, message);

    }

    /**
     * Overloaded Throwable Filter
     *
     * @param tag
     * @param message
     * @param throwable
     */
    public static void i(String tag, String message, Throwable throwable) {
        if (LOG_LEVEL >= Level.INFO)
            log(Level.INFO, mUserPrefix + "KANDY_" + tag, message, throwable);

    }

    /**
     * Overloaded Log Filter
     *
     * @param tag     String TAG
     * @param message String message
     */
    public static void w(String tag, String message) {
        if (LOG_LEVEL >= Level.WARN)
            log(Level.WARN, mUserPrefix + "KANDY_" + tag, message);

    }

    /**
     * Overloaded Throwable Filter
     *
     * @param tag
     * @param message
     * @param throwable
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (LOG_LEVEL >= Level.WARN)
            log(Level.WARN, mUserPrefix + "KANDY_" + tag, message, throwable);

    }

    /**
     * Overloaded Log Filter
     *
     * @param tag     String TAG
     * @param message String message
     */
    public static void e(String tag, String message) {
        // Same as LOG_LEVEL >= ERROR: errors are dropped only at level 0.
        if (LOG_LEVEL > 0)
            log(Level.ERROR, mUserPrefix + "KANDY_" + tag, message);
    }

    /**
     * Overloaded Throwable Filter
     *
     * @param tag
     * @param message
     * @param throwable
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (LOG_LEVEL > 0)
            log(Level.ERROR, mUserPrefix + "KANDY_" + tag, message, throwable);
    }


    /**
     * Until a KandyLog is constructed or setLogger is called, sLogger is null and messages are
     * dropped silently.
     */
    private static void log(int type, String tag, String message) {
        if ((sLogger != null)) {
            sLogger.log(type, tag, message);
        }
    }

    private static void log(int type, String tag, String message, Throwable throwable) {
        if ((sLogger != null)) {
            sLogger.log(type, tag, message, throwable);
        }
    }
}
