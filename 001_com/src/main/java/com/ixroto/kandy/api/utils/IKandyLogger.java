package com.ixroto.kandy.api.utils;

/**
 * <code>IKandyLogger</code> should be implemented to customize
 * the Kandy logging.
 * @see KandyLog#setLogger(IKandyLogger)
 */
public interface IKandyLogger {

    /**
     * Sends a log message.
     * @param level An integer showing the log level.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @see KandyLog.Level#VERBOSE
     * @see KandyLog.Level#DEBUG
     * @see KandyLog.Level#INFO
     * @see KandyLog.Level#WARN
     * @see KandyLog.Level#ERROR
     * @see KandyLog.Level#ASSERT
     */
    public void log(int level, String tag, String msg);

    /**
     * Sends a log message and the exception associated with the logging event.
     * @param level An integer showing the log level.
     * @param tag User specific String used for filtering.
     * @param msg The message that should be logged.
     * @param tr An exception that was thrown.
     * @see KandyLog.Level#VERBOSE
     * @see KandyLog.Level#DEBUG
     * @see KandyLog.Level#INFO
     * @see KandyLog.Level#WARN
     * @see KandyLog.Level#ERROR
     * @see KandyLog.Level#ASSERT
     */
    public void log(int level, String tag, String msg, Throwable tr);

}
