package com.ixroto.kandy.push.transport;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.impl.EventsHandler;

import java.util.Map;

/**
 * Every operation that reaches the service reports its outcome through a KandyResponseListener
 * rather than a return value.
 */
public interface PushTransport {

    /**
     * handle the push notification intent
     * 
     * @param context
     *            some context
     * @param intent
     *            some intent
     */
    void handleIntent(Context context, Intent intent, final KandyResponseListener responseListener);

    /**
     * Register user and the device to push notification service
     * 
     * @param url
     *            platform URL
     * @param userName
     *            user name
     * @param deviceId
     *            device Id
     */
    void register(String url, String userName, String deviceId, final KandyResponseListener responseListener);

    /**
     * Register the default handler
     * 
     * @param pushHandler
     *            the handler notified when push messages are received
     */
    void setPushHandler(EventsHandler pushHandler);
    
    /**
     * The outcome is reported through responseListener, as with register and handleIntent.
     */
    void sendPushData(Context context, Map<String, String> data,final KandyResponseListener responseListener);

    /**
     * Takes only the device id, unlike register, which also needs the platform URL and user name.
     */
    void unregister(String deviceId,final KandyResponseListener responseListener);
}
