/*
 * Adapts the SPiDR SDK's LoggingInterface to KandyLog. Each call picks a KandyLog method from the
 * level and builds the tag by putting "SPiDRSDK_" in front of the source. The second overload does
 * the same and also passes the exception on.
 */
package com.ixroto.kandy.spidr.log;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
* Forwards SPiDR SDK log output to KandyLog, prefixing the tag with "SPiDRSDK_".
*/
public class SpidrLogger implements LoggingInterface{

    private static final String TAG = SpidrLogger.class.getSimpleName();

    @Override
    public void log(Constants.LogLevel tag, String source, String message) {
        // Any level not named below falls to the default branch and is logged at debug level. A
        // null level throws NullPointerException, because a switch on an enum dereferences it.
        switch (tag) {
            case TRACE:
                // For example, source "Call" at TRACE is logged at verbose level under the tag
                // "SPiDRSDK_Call".
                KandyLog.v("SPiDRSDK_" + source, message);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + source, message);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + source, message);
                break;
            case ERROR:
                KandyLog.e("SPiDRSDK_" + source, message);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + source, message);
        }
    }

    @Override
    public void log(Constants.LogLevel tag, String source, String message, Exception exception) {
        // Uses the same level mapping as the overload above, and passes the exception to KandyLog
        // as the third argument.
        switch (tag) {
            case TRACE:
                KandyLog.v("SPiDRSDK_" + source, message, exception);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + source, message, exception);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + source, message, exception);
                break;
            case ERROR:
                KandyLog.e("SPiDRSDK_" + source, message, exception);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + source, message, exception);
        }
    }
}
