/*
 * Exposes enabling, handling and disabling of push notifications as a lazily created singleton.
 * Each call is forwarded unchanged to the push manager found through KandyCore's module locator.
 * The class keeps no registration state of its own, and nothing here checks that enable was called
 * before handle or disable.
 */
package com.ixroto.kandy.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class PushService implements IKandyPushService {

    private static final String logTag = PushService.class.getSimpleName();
    private static PushService instance = null;

    private PushService() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * The class-wide lock keeps the lazy creation to a single instance when first calls come in
     * concurrently.
     */
    public synchronized static PushService getInstance() {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    @Override
    public void enablePushNotification(String regId, KandyResponseListener callback) {
        KandyCore.getInstance().getModuleLocator().getPushManager().enablePushNotification(regId, callback);
    }

    @Override
    public void handlePushNotification(Context context, Intent intent, KandyResponseListener callback) {
        // The Android Context and Intent are passed through as received; this method does not read
        // them.
        KandyCore.getInstance().getModuleLocator().getPushManager().handlePushNotification(context, intent, callback);
    }

    @Override
    public void disablePushNotification(KandyResponseListener callback) {
        KandyCore.getInstance().getModuleLocator().getPushManager().disablePushNotification(callback);
    }

}
