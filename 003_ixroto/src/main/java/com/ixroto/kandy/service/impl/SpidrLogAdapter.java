package com.ixroto.kandy.service.impl;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * This class is logging adapter between SPiDR logging interface and internal
 * logging implementation for kandy SDK.
 */
public class SpidrLogAdapter implements LoggingInterface {

    /**
     * Write log to kandy SDK logs.
     *
     * @param level   log level
     * @param tag     tag in the log
     * @param message the message in the log
     */
    @Override
    public void log(Constants.LogLevel level, String tag, String message) {

        // Every SPiDR tag gets the "SPiDRSDK_" prefix so its lines stay apart from the SDK's own
        // tags. TRACE maps to verbose, and any other level falls to debug. A null level throws
        // NullPointerException at the switch.
        switch (level) {
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, message);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, message);
                break;
            case TRACE:
                KandyLog.v("SPiDRSDK_" + tag, message);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, message);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + tag, message);
                break;
        }

    }

    /**
     * Write log to kandy SDK logs.
     *
     * @param level   log level
     * @param tag     tag in the log
     * @param message the message in the log
     * @param tr      the exception in the log
     */
    @Override
    public void log(Constants.LogLevel level, String tag, String message, Exception tr) {

        // Same level mapping and tag prefix as the two-argument form, with the exception passed
        // through.
        switch (level) {
            case ERROR:
                KandyLog.e("SPiDRSDK_" + tag, message, tr);
                break;
            case INFO:
                KandyLog.i("SPiDRSDK_" + tag, message, tr);
                break;
            case TRACE:
                KandyLog.v("SPiDRSDK_" + tag, message, tr);
                break;
            case WARNING:
                KandyLog.w("SPiDRSDK_" + tag, message, tr);
                break;
            default:
                KandyLog.d("SPiDRSDK_" + tag, message, tr);
                break;
        }

    }
}
