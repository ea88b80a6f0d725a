package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Push lifecycle: enable with a token, hand each received push to handlePushNotification, then
 * disable to unregister. Enabling and disabling are asynchronous and report through a listener.
 * Handling takes the context and intent straight from a BroadcastReceiver's onReceive.
 */
public interface IKandyPushService {

    /**
     * An asynchronous RESTful operation declaring the supplied push token.
     *
     * @param pushToken
     *            Push service token.
     * @param kandyResponseListener
     *            {@link KandyResponseListener} Notified upon successful or failed
     *            termination of the RESTful operation.
     */
    public void enablePushNotification(String pushToken, KandyResponseListener kandyResponseListener);

    /**
     * Intercepts an Android push notification received and handles it 
     * internally.
     * 
     * @param context Runtime {@link android.content.Context} from 
     * {@link android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)}.
     * @param intent Push notification {@link android.content.Intent} from 
     * {@link android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)}.
     * @param kandyResponseListener Notified upon termination of the 
     * operation.
     */
    public void handlePushNotification(Context context, Intent intent, KandyResponseListener kandyResponseListener);

    /**
     * An asynchronous RESTful operation unregistering an application from push notifications.
     *
     * @param kandyResponseListener
     *            {@link KandyResponseListener} Notified upon successful or failed
     *            termination of the RESTful operation.
     */
    public void disablePushNotification(KandyResponseListener kandyResponseListener);
}
