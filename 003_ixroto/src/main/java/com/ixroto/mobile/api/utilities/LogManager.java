/*
 * Static helpers that pass log lines to the logger held by Configuration, and drop them silently
 * when no logger has been set.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;

public class LogManager {

	private LogManager() {

	}

	public static void log(Constants.LogLevel logLevel, String className, String message) {
		if (Configuration.getInstance().getLogger() != null)
			Configuration.getInstance().getLogger()
					.log(logLevel, className, message);
	}

	public static void log(Constants.LogLevel logLevel, String className, String message,
			Exception exception) {
		// Only this overload adds the calling thread's name, and only when the configured level is
		// TRACE; for example, "failed" logged on thread "main" becomes "main-failed".
		if (Config.logLevel == Constants.LogLevel.TRACE)
			message = Thread.currentThread().getName() + "-" + message;

		if (Configuration.getInstance().getLogger() != null)
			Configuration.getInstance().getLogger()
					.log(logLevel, className, message, exception);
	}

	/**
	 * Used for marking method invocation at TRACE log level
	 */
	public static void logInvocation(String tag, String className, String methodName) {

		if (Configuration.getInstance().getLogger() != null) {

			// Strips the package part, so "a.b.Foo" with "run" gives "Foo.run is invoked!"; a name
			// without a dot is kept whole because lastIndexOf returns -1.
			final String msg = className.substring(
                    (className.lastIndexOf(".") + 1)) + "."
                    + methodName + " is invoked!";

			Configuration.getInstance().getLogger()
					.log(Constants.LogLevel.TRACE, tag, (msg));
		}
	}

}
