/*
 * Forwards Kandy log calls to Android's Log class, choosing the Log method from a numeric level.
 * The two overloads use the same mapping and differ only in passing a throwable.
 */
package com.ixroto.kandy.eventhandling;

import android.util.Log;

import com.ixroto.kandy.api.utils.IKandyLogger;

/**
 * {@link IKandyLogger} implementation that writes to Logcat.
 * Levels: 1 error, 2 warning, 3 info, 5 verbose, anything else debug.
 */
public class LogcatLogger implements IKandyLogger {

    @Override
    public void log(int level, String tag, String message, Throwable throwable) {

        // The default label matches only values without a case, wherever it sits, so levels 0, 4
        // or 6 all log at debug.
        switch (level) {
        default:
            Log.d(tag, message, throwable);
            break;
        case 1:
            Log.e(tag, message, throwable);
            break;
        case 3:
            Log.i(tag, message, throwable);
            break;
        case 2:
            Log.w(tag, message, throwable);
            break;
        case 5:
            Log.v(tag, message, throwable);
            break;
        }
    }

    @Override
    public void log(int level, String tag, String message) {

        switch (level) {
        default:
            Log.d(tag, message);
            break;
        case 1:
            Log.e(tag, message);
            break;
        case 3:
            Log.i(tag, message);
            break;
        case 2:
            Log.w(tag, message);
            break;
        case 5:
            Log.v(tag, message);
            break;
        }
    }
}
