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

/**
 * Notification Engine
 * for Publisher/Subscriber mechanism
 */
public class NotificationEngine
{

    private static NotificationEngine       instance;
    /**
     * Read by Publisher. Every publish throws MobileException while this is null.
     */
    public static NotificationAndroidService.ServiceBinder notificationServiceBinder;
    public static  Intent                   notificationServiceIntent;
    public static  ServiceConnection        notificationServiceConnection;

    private        HashMap<String, ArrayList<NotificationEngineInterface>>
                                            receivers;

    private static final String             TAG = "NotificationManager.NotificationEngine";

    /**
     * NotificationComponentInterface for Implementation
     */
    NotificationComponentInterface notificationComponent;

    /**
     * Handles push messages
     */
    private PushMessageReceiver pushMessageReceiver;


    /**
     * Constructor of NotificationEngine
     * @precondition Config should be initialized before
     */
    private NotificationEngine()
    {
        // Precondition: Config.notificationType must be set. Only WebSocket and LongPolling create
        // a component; with any other type notificationComponent stays null.
        if (Config.notificationType == Constants.NotificationType.WebSocket) {
            notificationComponent = new WebsocketComponent(this);
        } else if (Config.notificationType == Constants.NotificationType.LongPolling) {
            notificationComponent = new LongpollingComponent(this);
        }
        // Uses the same topic name that TopicMapper assigns to "spidrPushMessage".
        pushMessageReceiver = new PushMessageReceiver("spidr_push_notification");
        setReceivers(new HashMap<String, ArrayList<NotificationEngineInterface>>());
    }

    /**
     * Singleton Design Pattern with synchronized.
     * @return NotificationEngine instance
     */
    public synchronized static NotificationEngine getInstance()
    {
        // Synchronized, so concurrent first calls build only one engine.
        if (instance == null)
        {
            instance = new NotificationEngine();
        }
        return instance;
    }

    /**
     * Replaces the singleton instance and clears its receiver list
     *
     * @param instance
     */
    public static void setInstance(NotificationEngine instance)
    {
        // Not synchronized. The argument must be non-null. Its receiver map is replaced by an
        // empty one, which drops all subscriptions it held.
        NotificationEngine.instance = instance;
        NotificationEngine.instance.receivers = new HashMap<String, ArrayList<NotificationEngineInterface>>();
    }

    /**
     * Requires an existing instance. The next getInstance() builds a fresh engine with an empty
     * receiver map.
     */
    public static void reset() {
        instance.receivers = null;
        instance = null;
    }

    /**
     * Opens the notification connection
     */
    public void connect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Method invoked");
        // The notification component connects before the push subscription starts.
        notificationComponent.connect();
        pushMessageReceiver.subscribe();
    }

	/**
	 * Handles a received notification message
	 *
	 * @param message
	 *            JSON notification message
	 */

    public void onMessageReceived(String message)
    {
        String eventType;
        String topicName;
        NotificationData notificationReceivedData;

        LogManager.log(Constants.LogLevel.INFO, TAG, "onMessageReceived : " + message);

        // Convert to notification data object
        try {
            // The message must be a JSON object containing "notificationMessage", and "eventType"
            // is read from inside it. A missing "eventType" yields a null topic, which is logged
            // below.
            notificationReceivedData = getNotificationData(message);
            eventType = notificationReceivedData.getDataString("eventType");
            // Get Topic Name for received EventType
            topicName = TopicMapper.getInstance().getTopicNameForEventType(eventType);
        }
        catch(JSONException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "error in parsing received notification message : " + e.getMessage());
            return;
        }

        //		Send Notification Data to Receivers
        if(topicName != null) {
            try {
                // Publisher throws MobileException only when the service binder is null.
                Publisher.publishMessage(topicName, notificationReceivedData);
            } catch (MobileException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification service does not exist. Did you forget to add " +
                        "'com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService' to application manifest?");
                return;
            }
            LogManager.log(Constants.LogLevel.INFO, TAG, "broadcast sent with Topic name : " + topicName);
        }
        else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName not found for given EventType");
        }
    }

    /**
     * Convert Received Notification Message into notification data object
     */
    private NotificationData getNotificationData(String message) throws JSONException
    {
        JSONObject receivedMessage;
        receivedMessage = new JSONObject(message);

        return new NotificationData(receivedMessage);
    }

    /**
     * Closes the notification connection
     */
    public void disconnect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method invoked");
        notificationComponent.disconnect();
        if(pushMessageReceiver != null) pushMessageReceiver.unsubscribe();
    }

    /**
     * Determines whether the notification connection is active
     * @return boolean indicating connection is open or not
     */
    public boolean isConnected() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "isConnected called");
        return notificationComponent.isConnected();
    }

    /**
     * Publishes the socket connected event and an active network change event
     */
    public void onConnected() {
        // Publishes two events synchronously and in this order: webSocketEvent "connected" (topic
        // "registration"), then activeNetworkChanged (topic "spidr_call").
        JSONObject messageForSocket = new JSONObject();
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("eventType", "webSocketEvent");
            eventJSON.put("result", true);
            eventJSON.put("webSocketEvent", "connected");
            messageForSocket.put("notificationMessage", eventJSON);
            // Events are routed through the same parse path as server messages, so subscribers
            // receive the same data shape.
            onMessageReceived(messageForSocket.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject notificationMessage = new JSONObject();
            JSONObject notificationContent = new JSONObject();
            notificationContent.put("eventType", "activeNetworkChanged");
            notificationContent.put("activeNetworkChanged", "networkChanged");
            notificationMessage.put("notificationMessage", notificationContent);
            onMessageReceived(notificationMessage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the socket disconnected event
     */
    public void onDisconnected() {
        JSONObject messageForSocket = new JSONObject();
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("eventType", "webSocketEvent");
            eventJSON.put("result", true);
            eventJSON.put("webSocketEvent", "disconnected");
            messageForSocket.put("notificationMessage", eventJSON);
            NotificationEngine.getInstance().onMessageReceived(messageForSocket.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the socket failed event with an error
     * @param e exception occured
     */
    public void onFailedWithError(Exception e) {
        JSONObject messageForSocket = new JSONObject();
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("eventType", "webSocketEvent");
            eventJSON.put("result", true);
            // On Android, org.json put() with a null value removes the key. An exception without a
            // message therefore produces no "errorMessage" entry.
            eventJSON.put("errorMessage", e.getLocalizedMessage());
            eventJSON.put("webSocketEvent", "failed");
            messageForSocket.put("notificationMessage", eventJSON);
            NotificationEngine.getInstance().onMessageReceived(messageForSocket.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns receiver list Hashmap
     * @return Hashmap of receiver list
     */
    public HashMap<String, ArrayList<NotificationEngineInterface>> getReceivers() {
        // Returns the live map. Changes made by callers affect publishing directly.
        return receivers;
    }

    /**
     * Sets receiver list Hashmap
     * @param receivers list to be set
     */
    public void setReceivers(HashMap<String, ArrayList<NotificationEngineInterface>> receivers) {
        this.receivers = receivers;
    }

    /**
     * Adds observer for specified event type
     * @param messageTopic type of event to be observed.
     * @param newReceiver observer for specific event type
     */
    public void addReceiverToMessageList(String messageTopic, NotificationEngineInterface newReceiver)
    {
        //If event type already added to hash, just add new receiver to the list
        if(receivers.containsKey(messageTopic))
        {
            // Duplicates are allowed: a receiver added twice is notified twice.
            receivers.get(messageTopic).add(newReceiver);
        }
        //If event type is not added, create a new list and put in hash
        else
        {
            ArrayList<NotificationEngineInterface> newReceivers = new ArrayList<NotificationEngineInterface>();
            newReceivers.add(newReceiver);
            receivers.put(messageTopic, newReceivers);
        }
    }

    /**
     * Removes observer for specified event type
     * @param messageTopic topic of notification to not be observed.
     * @param newReceiver observer to be removed
     */
    public void removeReceiverFromMessageList(String messageTopic, NotificationEngineInterface newReceiver)
    {
        //If topic exists, remove the receiver from its list
        if(receivers.containsKey(messageTopic))
            receivers.get(messageTopic).remove(newReceiver);
        else
        {
            // An unknown topic is only logged. For a known topic, remove() drops only the first
            // occurrence, and an emptied list stays in the map.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
        }
    }
}
