/*
 * Chooses the call service singleton for the configured login type: CallMeService for ANONYMOUS,
 * CallService for NORMAL, and for any other value it logs an error and returns null.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

public class CallServiceProvider {

    private static final String TAG = "CallServiceFactory";

    public static CallServiceBase createCallService() {
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            return CallMeService.getInstance();
        } else if (Config.loginType == Constants.LoginType.NORMAL) {
            return CallService.getInstance();
        } else {
            // Callers must handle the null returned for an unsupported login type.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Unsupported LoginType");
            return null;
        }
    }
}
