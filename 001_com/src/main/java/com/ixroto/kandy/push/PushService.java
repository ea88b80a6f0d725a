/*
 * Bridges the push API to the push module through a lazily created singleton. Enabling with a
 * device token, handling an incoming push Intent with its Android Context, and disabling are each
 * forwarded with the caller's listener. The target is the push module, resolved through KandyCore
 * on every call. The class itself stores no token or registration state.
 */
package com.ixroto.kandy.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class PushService implements IKandyPushService {

    private static final String TAG = PushService.class.getSimpleName();

    private static PushService instance = null;

    private PushService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized PushService getInstance() {
        // The first call, made under the class lock, creates the instance; every later call
        // returns that same object.
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    @Override
    public void enablePushNotification(final String deviceToken, final KandyResponseListener kandyResponseListener) {
        KandyCore.getInstance().getModules().getPushModule().enablePushNotification(deviceToken, kandyResponseListener);
    }

    @Override
    public void handlePushNotification(final Context context, final Intent pushMessageIntent,
                                       final KandyResponseListener kandyResponseListener) {
        KandyCore.getInstance().getModules().getPushModule().handlePushNotification(context, pushMessageIntent, kandyResponseListener);
    }

    @Override
    public void disablePushNotification(final KandyResponseListener kandyResponseListener) {
        KandyCore.getInstance().getModules().getPushModule().disablePushNotification(kandyResponseListener);
    }
}
