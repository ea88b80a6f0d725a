/*
 * Gives the app one lazily created push service object. It forwards registration, incoming push
 * handling and unregistration to the push module, fetched from KandyCore on each call. Both
 * enablePushNotification overloads end in the same register call. The two handlePushNotification
 * overloads take push content either as an Intent or as a key/value map.
 */
package com.ixroto.kandy.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.Map;

/**
 * Singleton implementation of {@link IKandyPushService} that forwards its calls
 * to the core push module.
 */

public final class PushService implements IKandyPushService
{
    private static PushService instance = null;

    private PushService()
    {
        KandyLog.d("KandyPushService", "initialize KandyPushService");
    }

    public static synchronized PushService getInstance()
    {
        if (instance == null)
        {
            instance = new PushService();
        }
        return instance;
    }

    @Override
    public final void enablePushNotification(String regId, String typeId, KandyResponseListener responseListener)
    {
        // The three-argument form passes null as the device ID, so it is the four-argument form
        // with no device ID supplied.
        KandyCore.getInstance().getModules().getPushModule().register(regId, null, typeId,responseListener);
    }

    @Override
    public final void enablePushNotification(String regId, String deviceID, String typeId, KandyResponseListener responseListener)
    {
        KandyCore.getInstance().getModules().getPushModule().register(regId,deviceID, typeId, responseListener);
    }

    @Override
    public final void handlePushNotification(Context context, Intent intent, KandyResponseListener responseListener)
    {
        KandyCore.getInstance().getModules().getPushModule().handleIntent(context, intent, responseListener);
    }

    @Override
    public final void handlePushNotification(Context context, Map<String, String> data, KandyResponseListener responseListener)
    {
        // Map-based push data goes to sendPushData instead of handleIntent, with the same Context
        // and listener.
        KandyCore.getInstance().getModules().getPushModule().sendPushData(context,data,responseListener);
    }

    @Override
    public final void disablePushNotification(String deviceID,KandyResponseListener responseListener)
    {
        // Unregistration needs only the device ID; no registration or type ID is passed.
        KandyCore.getInstance().getModules().getPushModule().unregister(deviceID, responseListener);
    }
}
