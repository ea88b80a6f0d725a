/*
 * Writes SDK log calls to android.util.Log by level: ERROR goes to e, WARNING to w, INFO to i, and
 * every other level to d. Creating an instance stores it in Config.log, replacing any logger set
 * earlier.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * Default utility wrapper class for Android Log.
 * 
 */
public class DefaultLogUtility implements LoggingInterface {

	/**
	 * Registers this instance as the SDK logger.
	 */
	public DefaultLogUtility() {
		super();
		Config.log = this;
	}

	@Override
	public void log(Constants.LogLevel level, String tag, String message) {
		if (level == Constants.LogLevel.ERROR) {
			Log.e(tag, message);
			return;
		}

		if (level == Constants.LogLevel.WARNING) {
			Log.w(tag, message);
			return;
		}

		if (level == Constants.LogLevel.INFO) {
			Log.i(tag, message);
			return;
		}

		// This branch also covers TRACE_WEBRTC, the default of Config.logLevel.
		Log.d(tag, message);
	}

	@Override
	public void log(Constants.LogLevel level, String tag, String message, Exception exception) {
		if (level == Constants.LogLevel.ERROR) {
			Log.e(tag, message, exception);
			return;
		}

		if (level == Constants.LogLevel.WARNING) {
			Log.w(tag, message, exception);
			return;
		}

		if (level == Constants.LogLevel.INFO) {
			Log.i(tag, message, exception);
			return;
		}

		Log.d(tag, message, exception);
	}
}
