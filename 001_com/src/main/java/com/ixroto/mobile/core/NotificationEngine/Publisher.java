package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers synchronously on the calling thread, using the receiver map held by the service binder.
 */
public class Publisher {
    private static final String TAG = "Publisher";

    public static void publishMessage(String topicName, NotificationData notificationData) throws MobileException {
        NotificationAndroidService.ServiceBinder binder = NotificationEngine.notificationServiceBinder;
        if(binder == null)
            throw new MobileException(4011, "Notification service does not exist. Did you forget to add 'com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService' to manifest file?");
        HashMap<String, ArrayList<NotificationEngineInterface>> receivers = binder.getReceiverList();

        //Check whether this topic exists.
        if (!receivers.containsKey(topicName)) {
            // A topic with no receiver list is logged and the message is dropped, without an
            // exception.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName : " + topicName + " :: Not Found!!");
            return;
        }

        //Get Receivers for topic and publish message to each one.
        ArrayList<NotificationEngineInterface> currentReceivers = new ArrayList<NotificationEngineInterface>(receivers.get(topicName));
        // Iterates a snapshot of the list, so a receiver may be added or removed on this topic
        // from inside handleNotification.
        for ( NotificationEngineInterface currentInterface : currentReceivers) {
            currentInterface.handleNotification(notificationData);
        }
    }

}
