package com.ixroto.mobile.api.utilities;

/**
 * LoggingInterface provides a way for logging messages from the SDK.
 * 
 * The instance should be set in the {@link com.ixroto.mobile.api.utilities.Configuration Configuration}.
 *
 */

public interface LoggingInterface {
	
	/**
	 * For logging info/warning/error messages
	 * @param logLevel log level
	 * @param className class name
	 * @param message message
	 */
	public void log(Constants.LogLevel logLevel,String className,String message);
	
	/**
	 * For logging messages along with exceptions.
	 * @param logLevel log level
	 * @param className class name
	 * @param message message
	 * @param exception
	 */
	public void log(Constants.LogLevel logLevel,String className,String message,Exception exception);

}
