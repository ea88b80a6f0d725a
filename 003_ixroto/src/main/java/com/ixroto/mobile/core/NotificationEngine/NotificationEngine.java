/*
 * Central singleton that turns incoming notification JSON into NotificationData and delivers it by
 * topic. A transport component chosen from Config sends raw strings to onMessageReceived. That
 * method reads eventType, maps it to a topic through TopicMapper and hands the data to Publisher,
 * which calls the receivers registered here for that topic. Connection events travel the same path
 * as synthetic webSocketEvent messages. connect must run before disconnect, since disconnect uses
 * the push receiver that connect creates.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.Intent;
import android.content.ServiceConnection;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.longpolling.LongpollingComponent;
import com.ixroto.mobile.core.NotificationEngine.push.PushMessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.websocket.WebsocketComponent;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public class NotificationEngine {

    private static final String                                 TAG = "NotificationManager.NotificationEngine";
    private PushMessageReceiver pushMessageReceiver;
    /**
     * Maps each topic name to its subscribed receivers in subscription order; a topic's list is
     * created on its first subscription.
     */
    private HashMap<String, ArrayList<NotificationEngineInterface>> receivers;

    /**
     * Only a WebSocket or LongPolling notification type produces a component; for any other Config
     * value this stays null.
     */
    NotificationComponentInterface                                          notificationComponent;

    public static Intent                                        notificationServiceIntent;

    public static ServiceConnection                             notificationServiceConnection;

    /**
     * Publisher throws MobileException while this is null, so publishing needs it set to a binder
     * first.
     */
    public static NotificationAndroidService.ServiceBinder      notificationServiceBinder;

    private static NotificationEngine                            instance;

    private NotificationEngine() {

        if (Config.notificationType == Constants.NotificationType.WebSocket)
            notificationComponent = new WebsocketComponent(this);
        else if (Config.notificationType == Constants.NotificationType.LongPolling)
            notificationComponent = new LongpollingComponent(this);
        
        setReceivers(new HashMap<String, ArrayList<NotificationEngineInterface>>());
    }
    
    public static synchronized NotificationEngine getInstance() {

        if (instance == null) {
            instance = new NotificationEngine();
        }
        return instance;
    }
    
    /**
     * Replaces the singleton and gives it a new empty receiver map, so any subscriptions already
     * held by that instance are dropped.
     */
    public static void setInstance(NotificationEngine mockInstance) {

        instance = mockInstance;
        instance.receivers = new HashMap<String, ArrayList<NotificationEngineInterface>>();
    }
    
    /**
     * Clears the receiver map and the singleton, so the next getInstance builds a fresh engine
     * with a new component.
     */
    public static void reset() {

        instance.receivers = null;
        instance = null;
    }

    public void connect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Method invoked");
        notificationComponent.connect();
        // The push receiver is created once and reused, so its subscribed flag keeps repeated
        // connects from registering it twice; a second connect without a disconnect in between
        // only logs an error from subscribe.
        if(pushMessageReceiver == null)
        pushMessageReceiver = new PushMessageReceiver("spidr_push_notification");
        pushMessageReceiver.subscribe();
    }

    
    public void onMessageReceived(String response) {
        
        LogManager.log(Constants.LogLevel.INFO, TAG,"onMessageReceived : " + response);
        
        try {
            NotificationData notificationData = getNotificationData(response);
            // A missing eventType gives null, which TopicMapper cannot map, so the message is
            // logged as unmapped.
            String eventType = notificationData.getDataString("eventType");
            String topicName = TopicMapper.getInstance().getTopicNameForEventType(eventType);
            
            
            if(topicName != null) {
                try {
                    Publisher.publishMessage(topicName, notificationData);
                } catch (MobileException e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG,"Notification service does not exist. Did you forget to add '" +  NotificationAndroidService.class.getName() + "' to application manifest?");
                    return;
                }
                LogManager.log(Constants.LogLevel.INFO, TAG,"broadcast sent with Topic name : " + topicName);
            }
            else {
                LogManager.log(Constants.LogLevel.ERROR, TAG,"TopicName not found for given EventType");
            }
        } catch (JSONException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,"error in parsing received notification message : " +e.getMessage());
        }
    }    
    
    private NotificationData getNotificationData(final String jsonString) throws JSONException 
    {
        return new NotificationData(new JSONObject(jsonString));
    }

    public void disconnect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method invoked");
        notificationComponent.disconnect();
        pushMessageReceiver.unsubscribe();
    }

    public boolean isConnected() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "isConnected called");
        return notificationComponent.isConnected();
    }
    
    public void onConnected() {
        // Builds
        // {"notificationMessage":{"eventType":"webSocketEvent","result":true,"webSocketEvent":"connected"}}
        // and routes it like a server message, so receivers of the topic mapped to webSocketEvent
        // learn of the connection.
        JSONObject rootJson = new JSONObject();
        JSONObject notMessageJson = new JSONObject();
        try {
            notMessageJson.put("eventType", "webSocketEvent");
            notMessageJson.put("result", true);
            notMessageJson.put("webSocketEvent", "connected");
            rootJson.put("notificationMessage", notMessageJson);

            onMessageReceived(rootJson.toString());
        } catch (JSONException e) {
        
            e.printStackTrace();
        }
    }
    
    public void onDisconnected() {
        JSONObject rootJson = new JSONObject();
        JSONObject notMessageJson = new JSONObject();
        try {
            notMessageJson.put("eventType", "webSocketEvent");
            notMessageJson.put("result", true);
            notMessageJson.put("webSocketEvent", "disconnected");
            rootJson.put("notificationMessage", notMessageJson);

            // Goes through getInstance rather than this, which after setInstance may be a
            // different object.
            getInstance().onMessageReceived(rootJson.toString());
        } catch (JSONException e) {
            
            e.printStackTrace();
        }   
    }

    public void onFailedWithError(Exception exception) {
        JSONObject rootJson = new JSONObject();
        JSONObject notMessageJson = new JSONObject();
        try {
            notMessageJson.put("eventType", "webSocketEvent");
            notMessageJson.put("result", true);
            // org.json drops the key when put is given null, so an exception without a message
            // produces no errorMessage field.
            notMessageJson.put("errorMessage", exception.getLocalizedMessage());
            notMessageJson.put("webSocketEvent", "failed");
            rootJson.put("notificationMessage", notMessageJson);

            getInstance().onMessageReceived(rootJson.toString());
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, ArrayList<NotificationEngineInterface>> getReceivers() {
        return receivers;
    }

    public void setReceivers(HashMap<String, ArrayList<NotificationEngineInterface>> receivers) {
        this.receivers = receivers;
    }


    public void addReceiverToMessageList(String messageTopic, NotificationEngineInterface newReceiver) {
        
        // The same receiver may be added more than once, and it is then called once per entry.
        if(receivers.containsKey(messageTopic)) {
            (receivers.get(messageTopic)).add(newReceiver);
        }
        else {
            ArrayList<NotificationEngineInterface> receiverList = new ArrayList<NotificationEngineInterface>();
            receiverList.add(newReceiver);
            receivers.put(messageTopic, receiverList);
        }
    }

    public void removeReceiverFromMessageList(String messageTopic, NotificationEngineInterface newReceiver) {
        
        if(receivers.containsKey(messageTopic)) {
            // ArrayList.remove drops only the first matching entry, and an emptied list stays in
            // the map, so Publisher later finds the topic and calls no one instead of logging it
            // as missing.
            receivers.get(messageTopic).remove(newReceiver);

        }
        else {    
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
        }    
    }
}
