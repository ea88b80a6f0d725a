package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.Map;

/**
 * Kandy Push Service. Enables the user to enable/disable and handle push notifications.
 */
public interface IKandyPushService {

    /**
     * Method to enable push notification with default push service
     *
     * @param senderId
     *            FCM
     * @param userId
     *            userID
     * @param iKandyPushServiceResponseListener
     *            Response
     */
    void enablePushNotification(String senderId, String userId,
                                KandyResponseListener iKandyPushServiceResponseListener);

    /**
     * Method to enable push notification with custom push service.
     *
     * @param senderId FCM sender ID to use or Baidu application id.
     * @param userId   UserId of the user
     * @param serviceProvider push service provider name
     * @param iKandyPushServiceResponseListener push service enable response listener
     */
    void enablePushNotification(String senderId, String userId, String serviceProvider,
                                KandyResponseListener iKandyPushServiceResponseListener);

    /**
     * Method to disable push notification
     *
     * @param providerName
     *            push service provider name
     * @param iKandyPushServiceResponseListener
     *            Response
     */
    void disablePushNotification(String providerName, KandyResponseListener iKandyPushServiceResponseListener);

    /**
     * Method is used to handle the push notifications
     *
     * @param data
     *            Data
     * @param iKandyPushServiceResponseListener
     *            Response
     */
    void handlePushNotification(Context context, Intent data,
                                KandyResponseListener iKandyPushServiceResponseListener);

    /**
     * Alternate method to handle push notifications.
     *
     * @param context
     * @param message push notification bundle
     * @param iKandyPushServiceResponseListener push service notification handle response listener
     */
    void handlePushNotification(Context context, Map<String, String> message,
                                KandyResponseListener iKandyPushServiceResponseListener);
}
