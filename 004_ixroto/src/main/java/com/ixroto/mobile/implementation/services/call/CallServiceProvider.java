/*
 * Chooses the call service singleton from Config.loginType: ANONYMOUS gives CallMeService and
 * NORMAL gives CallService. Any other value logs an error and returns null.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;

/**
 * 
 * This class works as factory for creating CallService
 *
 */
public class CallServiceProvider {

    private static final String TAG = "CallServiceFactory";

    /**
     * Config.loginType is read on every call, so the result follows its current value.
     */
    public static CallServiceBase createCallService() {
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            return CallMeService.getInstance();
        }else if (Config.loginType == Constants.LoginType.NORMAL) {
            return CallService.getInstance();
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Unsupported LoginType");
            return null;
        }
    }
}
