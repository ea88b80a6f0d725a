/*
 * Base for topic subscribers: each receiver is built for one topic, and subscribe and unsubscribe
 * add it to or drop it from the NotificationEngine singleton's receiver map, while
 * handleNotification is left to subclasses.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

public abstract class MessageReceiver implements NotificationEngineInterface { 

    private static final String TAG ="MessageReceiver";
    private String topicName = null;
    /**
     * Guards against double registration: a second subscribe only logs an error instead of adding
     * this receiver to the topic's list twice.
     */
    private boolean subscribed = false;

    public MessageReceiver(String topic) {
        topicName = topic;
    }
    
    public void subscribe() {
        if(!subscribed) {
            subscribed = true;
            NotificationEngine.getInstance().addReceiverToMessageList(topicName, this);
        }
        else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Already subscribed to topic :  " +topicName);
        }
    }
    
    public void unsubscribe() {
        if(subscribed) {
        subscribed = false;
        NotificationEngine.getInstance().removeReceiverFromMessageList(topicName, this);
        }
        else {    
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Not subscribed to topic :  " +topicName);
        }    
    }
}
