/*
 * Routes log calls onto Android's Log methods, mapping each log level to the matching priority and
 * registering itself as the shared logger when constructed.
 */
package com.ixroto.mobile.implementation.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.core.config.Config;

/**
 * Default Log utility for implementation
 *
 */
public class DefaultLogUtility implements LoggingInterface{
	public DefaultLogUtility() {
		// Constructing a second instance replaces the one already stored in Config.log.
		Config.log = this;
	}

	public void log(LogLevel loglevel, String tag, String message) {
		if (loglevel == LogLevel.ERROR) {
			Log.e(tag, message);
		} else if (loglevel == LogLevel.WARNING) {
			Log.w(tag, message);
		} else if (loglevel == LogLevel.INFO) {
			Log.i(tag, message);
		} else {
			// TRACE, any other level and a null level all fall through to debug, since the checks
			// use == and never dereference the level.
			Log.d(tag, message);
		}
	}

	/**
	 * Same mapping as above, but passes the exception so its stack trace is logged.
	 */
	public void log(LogLevel loglevel, String tag, String message, Exception ex) {
		if (loglevel == LogLevel.ERROR) {
			Log.e(tag, message, ex);
		} else if (loglevel == LogLevel.WARNING) {
			Log.w(tag, message, ex);
		} else if (loglevel == LogLevel.INFO) {
			Log.i(tag, message, ex);
		} else {
			Log.d(tag, message, ex);
		}
	}
}
