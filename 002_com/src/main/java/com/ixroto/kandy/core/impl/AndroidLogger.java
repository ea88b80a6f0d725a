/*
 * Forwards SDK log calls to android.util.Log by numeric level: 1 goes to error, 2 to warn, 3 to
 * info, 5 to verbose, and any other value, such as 0 or 4, to debug.
 */
package com.ixroto.kandy.core.impl;

import android.util.Log;

import com.ixroto.kandy.api.utils.IKandyLogger;

/**
 * Android Logger implementation of IKandyLogger
 */
public final class AndroidLogger implements IKandyLogger {

	// <editor-fold desc="IKandyLogger methods">
	@Override
	public void log(int level, String tag, String msg) {
		switch (level) {
		case 5:
			Log.v(tag, msg);
			break;
		case 1:
			Log.e(tag, msg);
			break;
		case 3:
			Log.i(tag, msg);
			break;
		case 2:
			Log.w(tag, msg);
			break;
		default:
			Log.d(tag, msg);
		}
	}

	@Override
	public void log(int level, String tag, String msg, Throwable tr) {
		// Uses the same level mapping as the overload above and passes the Throwable through, so
		// keep the two switches in step.
		switch (level) {
		case 5:
			Log.v(tag, msg, tr);
			break;
		case 1:
			Log.e(tag, msg, tr);
			break;
		case 3:
			Log.i(tag, msg, tr);
			break;
		case 2:
			Log.w(tag, msg, tr);
			break;
		default:
			Log.d(tag, msg, tr);
		}
	}
	// </editor-fold>
}
