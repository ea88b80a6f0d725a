/*
 * Routes push notifications from the configured transport to topic receivers and reports
 * connection state to the registration listener. The constructor picks a websocket or long-polling
 * component from Config.notificationType, and connect, disconnect and isConnected forward to it.
 * Incoming payloads come back through onMessageReceived, are parsed as JSON, mapped from their
 * eventType to a topic by TopicMapper and handed to Publisher. Parse failures and unknown event
 * types go to onErrorReceived. Connection callbacks from the component go to the listener held by
 * RegistrationService.
 */
package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.notificationmanager.longpolling.LongpollingComponent;
import com.ixroto.mobile.core.notificationmanager.websocket.WebsocketComponent;
import com.ixroto.mobile.implementation.services.registration.RegistrationService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a singleton class, which forwards to the notification component
 * chosen by configuration (websocket or long polling)
 * and publishes received messages to the registered receivers.
 */
public class NotificationEngine {

	/**
	 * Set once in the constructor and only when Config.notificationType is WebSocket or
	 * LongPolling, so connect, disconnect and isConnected need one of those two types configured.
	 */
	private NotificationComponentInterface notificationComponent;
	private final static String TAG = "NotificationManager.NotificationEngine";
	private static NotificationEngine instance;
	/**
	 * Topic name to its receivers in the order they were added; a topic key stays in the map even
	 * after its last receiver is removed.
	 */
	private HashMap<String, ArrayList<NotificationEngineInterface>> receivers;

	/**
	 * Synchronized so that concurrent first calls create only one engine; the transport is fixed
	 * by Config at that moment.
	 */
	public synchronized static NotificationEngine getInstance() {
		if (null == instance) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "creating the singleton instance");
			instance = new NotificationEngine();
		}
		return instance;
	}

	/**
	 * constructor
	 */
	private NotificationEngine() {

		if (Config.notificationType == Constants.NotificationType.WebSocket) {
			notificationComponent = new WebsocketComponent(this);
			LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: WebsocketComponent was created");
		} else if (Config.notificationType == Constants.NotificationType.LongPolling) {
			notificationComponent = new LongpollingComponent(this);
			LogManager.log(Constants.LogLevel.INFO, TAG, "constructor() :: LongpollingComponent was created");
		}

		setReceivers(new HashMap<String, ArrayList<NotificationEngineInterface>>());
	}

	/**
	 * method to connect with the notification url for receiving notification.
	 */
	public void connect() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Method invoked");
		notificationComponent.connect();
	}

	/**
	 * method invoked when a message is received on notification pipe.It broadcast message to the application
	 * 
	 * @param message
	 */
	public void onMessageReceived(String message) {

		LogManager.log(Constants.LogLevel.INFO, TAG, "onMessageReceived : " + message);
		// Both start as null so they can be read after the try; on a parse failure the method
		// returns before either is used.
		NotificationData notificationData = null;
		String topicName = null;
		try {
			notificationData = getNotificationData(message);
			// Example: a payload whose eventType is "ringing" maps to "spidr_call" and is
			// published to that topic's receivers.
			String eventType = notificationData.getDataString("eventType");
			topicName = TopicMapper.getInstance().getTopicNameForEventType(eventType);
		}
		catch (JSONException e)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "error in parsing received notification message : "+e.getMessage());
			LogManager.log(Constants.LogLevel.TRACE, TAG, "delivering parsing exception to registered services as error received");
			// Code 10 is used both here and for an unknown event type below.
			onErrorReceived(new MobileException(10, e.getLocalizedMessage()));
			return;
		}

		//Sending BroadCast 
		if ( topicName != null){
			Publisher.publishMessage(topicName, notificationData);			
			LogManager.log(Constants.LogLevel.INFO, TAG, "broadcast sent with Topic name : "+topicName);
		}
		else
		{
			onErrorReceived(new MobileException(10, "TopicName not found for given EventType"));
		}
	}

	/**
	 * method invoked when there is an error in connection or in receiving messages
	 * 
	 * @param exception
	 */
	public void onErrorReceived(MobileException exception) {
		// Only logs; the error is not passed on to receivers or to the registration listener.
		LogManager.log(Constants.LogLevel.TRACE, TAG, "onErrorReceived : " + exception.toString());
		LogManager.log(Constants.LogLevel.INFO, TAG, "onErrorReceived() :: Method invoked");
	}


	/**
	 * method create NotificationData Object from notification message received.
	 * 
	 * @param payload
	 * @return NotificationData
	 */
	private NotificationData getNotificationData(String payload) throws JSONException {
		// get the notification data
		NotificationData data = new NotificationData(new JSONObject(payload));
		return data;
	}

	/**
	 * method to disconnect the notification connection.
	 */
	public void disconnect() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method invoked");
		notificationComponent.disconnect();
	}

	/**
	 * check if the notification connection is established.
	 */
	public boolean isConnected() {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "isConnected called");

		return notificationComponent.isConnected();

	}

	/**
	 * Called by the component once its connection is up; tells the registration listener, or logs
	 * and does nothing when no listener is set.
	 */
	public void onConnected()
	{
		RegistrationApplicationListener registrationApplicationListener = RegistrationService.getInstance().getRegistrationListener();
		if (registrationApplicationListener == null)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "RegistrationListener can not be null at this part!!");
			return;
		}
		registrationApplicationListener.notificationSocketConnected();
	}

	public void onDisconnected(){
		RegistrationApplicationListener registrationApplicationListener = RegistrationService.getInstance().getRegistrationListener();
		if (registrationApplicationListener == null)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "RegistrationListener can not be null at this part!!");
			return;
		}
		registrationApplicationListener.notificationSocketDisconnected();
	}

	/**
	 * No action is taken while connecting.
	 */
	public void onConnecting(){

	}

	/**
	 * The passed error is not forwarded; the listener always gets code 12 with the fixed text
	 * "Websocket failed", whichever component calls this.
	 */
	public void onFailedWithError(Exception error){
		RegistrationApplicationListener registrationApplicationListener = RegistrationService.getInstance().getRegistrationListener();
		if (registrationApplicationListener == null)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "RegistrationListener can not be null at this part!!");
			return;
		}
		registrationApplicationListener.notificationSocketFailedWithError(new MobileError(12, "Websocket failed"));
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers affect later add and
	 * remove calls.
	 */
	public HashMap<String, ArrayList<NotificationEngineInterface>> getReceivers() {
		return receivers;
	}

	public void setReceivers(
			HashMap<String, ArrayList<NotificationEngineInterface>> receivers) {
		this.receivers = receivers;
	}
	
	/**
	 * Creates the list on first use of a topic; duplicates are not checked, so adding the same
	 * receiver twice lists it twice.
	 */
	public void addReceiverToMessageList(String messageTopic, NotificationEngineInterface newReceiver)
	{
		if (receivers.containsKey(messageTopic))
		{
			ArrayList < NotificationEngineInterface > receiverList = receivers.get(messageTopic);
			receiverList.add(newReceiver);
		}
		else
		{
			ArrayList < NotificationEngineInterface > receiverList = new ArrayList<NotificationEngineInterface>();
			receiverList.add(newReceiver);
			receivers.put(messageTopic, receiverList);
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a receiver added twice needs
	 * two removals; an unknown topic is only logged.
	 */
	public void removeReceiverFromMessageList(String messageTopic, NotificationEngineInterface newReceiver)
	{
		if (receivers.containsKey(messageTopic))
		{
			ArrayList < NotificationEngineInterface > receiverList = receivers.get(messageTopic);
			receiverList.remove(newReceiver);
		}
		else
		{	LogManager.log(Constants.LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
		}
	}

}
