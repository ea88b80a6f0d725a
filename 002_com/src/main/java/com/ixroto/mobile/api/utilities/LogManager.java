/*
 * Filters messages by Config's level and forwards them to Configuration's logger, dropping them
 * when no logger is set.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class LogManager {
	// private Constructor to avoid object creation
	private LogManager() {

	}

	private static ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	public static void log(Constants.LogLevel level, String tag, String message) {
		// Under TRACE each message gets the current thread's name as a prefix.
		if (Config.logLevel == Constants.LogLevel.TRACE) {
			message = Thread.currentThread().getName()+ "-"+ message;
		}
		if (Configuration.getInstance().getLogger() != null) {
			// Levels order as declared, ERROR first; configured INFO passes ERROR, WARNING and
			// INFO but drops TRACE and TRACE_WEBRTC.
			if (Config.logLevel.compareTo(level) >= 0) { 
				Configuration.getInstance().getLogger().log(level, tag, message);
			}
		}
	}

	public static void log(Constants.LogLevel level, String tag, String message, Exception e) {
		if (Config.logLevel == Constants.LogLevel.TRACE) {
			message = Thread.currentThread().getName()+ "-"+ message;
		}
		if (Configuration.getInstance().getLogger() != null) {
			if (Config.logLevel.compareTo(level) >= 0) { 
				Configuration.getInstance().getLogger().log(level, tag, message,e);
			}
		}
	}

	public static void logInvocation(String tag, String className, String methodName) {

		if (Configuration.getInstance().getLogger() != null) {

			// No level check here; an undotted name gives index 0 and stays whole, while com.a.Foo
			// becomes Foo.
			int index = className.lastIndexOf(".")+1;
			className = className.substring(index);

			String mmessage = className+"."+methodName+" is invoked!";
			Configuration.getInstance().getLogger().log(Constants.LogLevel.TRACE, tag, mmessage);
		}
	}

	public static void logWebRTC(String message) {
		// Passes only when Config sets TRACE_WEBRTC, the last level.
		log(Constants.LogLevel.TRACE_WEBRTC, "WebRTCNative", message);
	}

}
