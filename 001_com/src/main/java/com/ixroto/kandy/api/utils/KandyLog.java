package com.ixroto.kandy.api.utils;

import android.text.TextUtils;

import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.eventhandling.LogcatLogger;

/**
 * <code>KandyLog</code> provides logging utilities and the ability to use custom loggers.
 */
public class KandyLog {

    /**
     * <code>Level</code> contains logging level constants.
     */
    public class Level {
        /** Indicates the level where asserts are logged. */
        public static final int ASSERT = 0;
        /** Indicates the level where errors are logged. */
        public static final int ERROR = 1;
        /** Indicates the level where warnings are logged. */
        public static final int WARN = 2;
        /** Indicates the level where information logs are saved. */
        public static final int INFO = 3;
        /** Indicates the level where debugging info is shown. */
        public static final int DEBUG = 4;
        /** Indicates the level where verbose is logged. */
        public static final int VERBOSE = 5;
    }

    /** Contains the prefix string that identifies user's logs. */
    private static String mUserPrefix = "";
    /** Contains logging level constant for the initial logging level. */
    private static int LOG_LEVEL = KandyConfig.logLevel;
    /** Holds the reference to the current {@link IKandyLogger}. */
    private static IKandyLogger sLogger = null;

    /**
     * Installs a LogcatLogger into the static sLogger. Until some KandyLog is constructed, sLogger
     * is null and every message is dropped. Constructing another instance replaces any custom
     * logger set earlier.
     */
    public KandyLog() {
        sLogger = new LogcatLogger();
    }

    /**
     * Assigns the {@link IKandyLogger} in which all logging information
     * will be technically passed to be further processed.
     * @param logger A reference to user's or Kandy {@link IKandyLogger} instance.
     */
    public void setLogger(IKandyLogger logger){
        // This is an instance method, but it sets the static logger shared by all callers. Passing
        // null silences all output.
        sLogger = logger;
    }

    /**
     * Sets the logging level when Kandy writes logs.
     * @param level Maximum logging level (any logs with higher level will not be logged).
     * @see com.ixroto.kandy.api.utils.KandyLog.Level
     */
    public void setLogLevel(int level){
        // This writes static state, so it affects every static v/d/i/w/e call. Lower numbers are
        // more severe, and a call logs when its level is at or below this value; for example WARN
        // (2) lets w and e through.
        LOG_LEVEL = level;
    }

    /**
     * Gets the current logging level used by Kandy to write logs.
     * @return An integer representing the current logging level.
     * @see com.ixroto.kandy.api.utils.KandyLog.Level
     */
    public int getLogLevel(){
        // Starts as KandyConfig.logLevel as read when this class loads. Later writes to that field
        // are not seen here.
        return LOG_LEVEL;
    }

    /**
     * Sets the logging prefix.
     * @param prefix logging prefix
     */
    public static void setLogPrefix(String prefix) {
        // A null or empty prefix is ignored and the previous prefix stays. A prefix "app" and tag
        // "Call" produce the tag "app_KANDY_Call".
        if (!TextUtils.isEmpty(prefix)) {
            mUserPrefix = prefix;
            mUserPrefix += "_";
        }
    }

    /**
     * Sends a log message with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#VERBOSE}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     */
    public static void v(String tag, String msg) {
        // Every method uses the same gate. With KandyConfig's default level ERROR (1), only e()
        // passes.
        if(LOG_LEVEL >= KandyLog.Level.VERBOSE)
            log(KandyLog.Level.VERBOSE, mUserPrefix + "KANDY_" + tag, msg);
    }

    /**
     * Sends a log message and the exception associated with the logging event
     * with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#VERBOSE}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL >= KandyLog.Level.VERBOSE)
            log(KandyLog.Level.VERBOSE, mUserPrefix + "KANDY_" + tag, msg, tr);
    }

    /**
     * Sends a log message with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#DEBUG}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     */
    public static void d(String tag, String msg) {
        if(LOG_LEVEL >= KandyLog.Level.DEBUG)
            log(KandyLog.Level.DEBUG, mUserPrefix + "KANDY_" + tag, msg);
    }

    /**
     * Sends a log message and the exception associated with the logging event
     * with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#DEBUG}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL >= KandyLog.Level.DEBUG)
            log(KandyLog.Level.DEBUG, mUserPrefix + "KANDY_" + tag, msg, tr);
    }

    /**
     * Sends a log message with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#INFO}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     */
    public static void i(String tag, String msg) {
        if(LOG_LEVEL >= KandyLog.Level.INFO)
            log(KandyLog.Level.INFO, mUserPrefix + "KANDY_" + tag, msg);
    }

    /**
     * Sends a log message and the exception associated with the logging event
     * with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#INFO}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     */
    public static void i(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL >= KandyLog.Level.INFO)
            log(KandyLog.Level.INFO, mUserPrefix + "KANDY_" + tag, msg, tr);
    }

    /**
     * Sends a log message with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#WARN}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     */
    public static void w(String tag, String msg) {
        if(LOG_LEVEL >= KandyLog.Level.WARN)
            log(KandyLog.Level.WARN, mUserPrefix + "KANDY_" + tag, msg);
    }

    /**
     * Sends a log message and the exception associated with the logging event
     * with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#WARN}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     */
    public static void w(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL >= KandyLog.Level.WARN)
            log(KandyLog.Level.WARN, mUserPrefix + "KANDY_" + tag, msg, tr);
    }

    /**
     * Sends a log message with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#ERROR}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     */
    public static void e(String tag, String msg) {
        if(LOG_LEVEL >= KandyLog.Level.ERROR)
            log(KandyLog.Level.ERROR, mUserPrefix + "KANDY_" + tag, msg);
    }

    /**
     * Sends a log message and the exception associated with the logging event
     * with the level of {@link com.ixroto.kandy.api.utils.KandyLog.Level#ERROR}.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     */
    public static void  e(String tag, String msg, Throwable tr) {
        if(LOG_LEVEL >= KandyLog.Level.ERROR)
            log(KandyLog.Level.ERROR, mUserPrefix + "KANDY_" + tag, msg, tr);
    }

    private static void log(int level, String tag, String message) {
        // The null check covers the time before any KandyLog is constructed and the time after
        // setLogger(null).
        if (sLogger != null) {
            sLogger.log(level, tag, message);
        }
    }

    private static void log(int level, String tag, String message, Throwable throwable) {
        if (sLogger != null) {
            sLogger.log(level, tag, message, throwable);
        }
    }

}
