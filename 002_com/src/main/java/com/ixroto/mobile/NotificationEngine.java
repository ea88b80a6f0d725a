package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This singleton class is responsible to deal with notifications from the proxy
 * subscribe/unsubscribe to receivers and publish notifications
 * 
 */

public class NotificationEngine implements
NetworkStatusListener,
NotificationListener {

	/**
	 * The singleton instance of NotificationEngine
	 */
	private static NotificationEngine instance;	

	/**
	 * Component responsible for connecting to proxy and receiving notifications
	 */
	private NotificationComponent notificationComponent;

	/**
	 * Used to monitor network status changes
	 */
	private NetworkWatcher networkWatcher;	

	/**
	 * Used to parse dispatch topic and perform corresponding action
	 */
	private EventMessageReceiver pushMessageReceiver;

	/**
	 * A HashMap of lists of receivers. There is an entry for each receiver in every topic. 
	 */
	private HashMap<String, ArrayList<NotificationHandler>> receivers = new HashMap<String, ArrayList<NotificationHandler>>();

	/**
	 * The tag for this class
	 */
	private static final String TAG = "NotificationManager.NotificationEngine";

	/**
	 * Whether the engine has been started
	 */
	private boolean started = false; 

	/**
	 * The local IP address
	 */
	private String currentIP;
	
	/**
	 * private constructor of NotificationEngine
	 */
	private NotificationEngine(){
	};

	/**
	 * This method returns the singleton NotificationEngine instance.
	 * @return
	 * 		a reference to the NotificationEngine
	 */
	public static synchronized NotificationEngine getInstance()
	{
		if (instance == null)
		{
			// The instance is assigned before subscribeReceivers runs. Subscribing calls
			// getInstance again, and the synchronized lock is reentrant, so that call returns this
			// same instance instead of creating another.
			instance = new NotificationEngine();
			instance.subscribeReceivers();
		}

		return instance;
	}

	/**
	 * Replaces the singleton instance; a non-null instance gets an empty receiver map.
	 * @param instance
	 * 		the new singleton instance, or null
	 */
	public static void setInstance(NotificationEngine instance)
	{
		// A non-null replacement gets an empty receiver map, so no earlier subscriptions carry
		// over. subscribeReceivers is not called here.
		NotificationEngine.instance = instance;
		if (instance != null)
		{
			NotificationEngine.instance.receivers = new HashMap<String, ArrayList<NotificationHandler>>();
		}
	}

	/**
	 * Clears the receivers and forces the singleton instance to null.
	 */
	static void reset()
	{
		// Requires an existing instance. Clearing the map first means any code still holding the
		// old engine publishes to no one.
		instance.receivers = new HashMap<String, ArrayList<NotificationHandler>>();
		instance = null;
	}

	/**
	 * This method returns the disconnected time reported by the {@link NetworkWatcher}.
	 * @return
	 * 		the offline duration of the proxy connection
	 */
	public static long getDisconnectedTime()
	{
		return NetworkWatcher.getOfflineDuration();

	}

	/**
	 * This internal method publishes a NotificationData to the receivers of a topic
	 * 
	 * @param topicName
	 *            - The names of the topic.
	 * @param notificationData
	 *            - NotificationData to be published.
	 */
	public void publishMessage(String topicName, NotificationData notificationData)
	{
		// Topic not found!
		if (!receivers.containsKey(topicName))
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName : " + topicName + " :: Not Found!!");
			return;
		}

		// Handlers run synchronously on the caller's thread, in subscription order. A topic whose
		// list became empty after unsubscribes delivers nothing and logs nothing.
		ArrayList<NotificationHandler> notificationHandlers = receivers.get(topicName);
		// For all received handler under received topic name.
		for (NotificationHandler handler : notificationHandlers)
		{
			handler.handleNotification(notificationData);
		}
	}

	/**
	 * This method subscribes for all dispatch notifications like push.
	 */
	void subscribeReceivers()
	{
		pushMessageReceiver = new EventMessageReceiver("spidr_push_notification",this);
		pushMessageReceiver.subscribe();
	}

	/**
	 * This method starts the engine on the worker thread: it creates and connects
	 * the notification component and creates the network watcher if they do not exist.
	 * If the engine is already started, the notification component is only reconnected.
	 * 
	 * @return true if the start was dispatched, false if the engine was already started
	 */
	boolean start()
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, "Starting Notification Engine");
		// started is set only when the dispatched task runs, so a second start before then
		// dispatches again. The null checks in the task keep it from creating a second component
		// or watcher.
		if(!started)
		{
			ThreadManager.getInstance().dispatch(new Runnable() {			
				@Override
				public void run() {
					// mark the engine started, then create and connect the
					// notification component and create the network watcher if needed

					started = true;

					if(null==notificationComponent )
					{
						notificationComponent = new NotificationComponent(NotificationEngine.this);						
						notificationComponent.connect();	
					}

					if(null==networkWatcher)
					{
						networkWatcher = new NetworkWatcher(NotificationEngine.this);
					}

					LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Engine started");
				}
			});
			return true;
		}
		else
		{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "Notification Engine already started");
			// Reached only after a start task has run, so the component is expected to exist
			// unless stop's task already cleared it.
			notificationComponent.connect();
			return false;
		}			
	}

	/**
	 * This method stops the engine on the worker thread: it disconnects the
	 * notification component, disposes the network watcher and publishes the
	 * end-all-calls event.
	 * 
	 * @return true if the stop was dispatched, false if the engine was already stopped
	 */
	boolean stop()
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, "Stopping Notification Engine");
		if(started)
		{
			ThreadManager.getInstance().dispatch(new Runnable() {				
				@Override
				public void run() {
					// Cleared before disconnecting, so a DISCONNECTED status caused by this
					// disconnect does not trigger a reconnect in onNotificationStatusChanged.
					started = false;

					if(null!=notificationComponent)
					{
						notificationComponent.disconnect();
						notificationComponent=null;
					}

					if(null!=networkWatcher)
					{						
						networkWatcher.dispose();
						networkWatcher=null;
					}

					//publish the end-all-calls event to the subscribed receivers
					JSONObject stopObject = new JSONObject();
					JSONObject filedObject = new JSONObject();
					try {
						filedObject.put("eventType", "endAllCalls");
						stopObject.put("notificationMessage", filedObject);
						// Published after teardown, so receivers see endAllCalls once the
						// connection is already closed.
						publishMessage(TopicMapper.getInstance().getTopicNameForEventType("endAllCalls"), new NotificationData(stopObject));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Engine stopped");
				}
			});
			return true;

		}
		else
		{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "Notification Engine already stopped");
			return false;
		}		
	}

	/**
	 * This method returns the status of ws connection
	 * @return true if session is connected otherwise false
	 */
	boolean isConnected()
	{
		// Valid only while a component exists: after start's task has run and before stop's task
		// clears it.
		return notificationComponent.isConnected();
	}

	/**
	 * This method add a receiver to the list of receivers
	 * 
	 * @param topicName
	 * @param handler
	 */
	void addReceiverToMessageList(String topicName, NotificationHandler handler)
	{
		//topicName is a valid topic?
		if (receivers.containsKey(topicName))
		{
			// Duplicates are not filtered. The same handler added twice is called twice per
			// message.
			receivers.get(topicName).add(handler);
		}
		else
		{
			ArrayList<NotificationHandler> handlerList = new ArrayList<NotificationHandler>();
			handlerList.add(handler);
			receivers.put(topicName, handlerList);
		}

	}

	/**
	 * This method removes a receiver from the list of receivers of the given topicName
	 * @param topicName
	 * @param handler
	 */
	void removeReceiverFromMessageList(String topicName, NotificationHandler handler)
	{
		if (receivers.containsKey(topicName))
		{
			// Removes one occurrence. An emptied list stays in the map, so the topic is still
			// found later.
			receivers.get(topicName).remove(handler);
		}
		else
		{

			LogManager.log(Constants.LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
		}

	}

	/**********************************************************/
	/*  Implement listeners                                   */
	/**********************************************************/
	@Override
	public void onMessageReceived(String msg) {

		// Checked only when Java assertions are enabled.
		assert ThreadManager.getInstance().isCurrentWorkerThread();

		LogManager.log(Constants.LogLevel.INFO, TAG,"Received Message: " + msg);

		// parse the message and publish it to the receivers of its topic
		NotificationData notificationData=null;
		String listenerKey=null;

		try
		{
			notificationData= new NotificationData(new JSONObject(msg));
			// A message without "eventType" yields null here, and that null is passed to the topic
			// mapper.
			String eventtype =notificationData.getDataString("eventType");
			listenerKey= TopicMapper.getInstance().getTopicNameForEventType(eventtype);
		}
		catch (JSONException e)
		{

			LogManager.log(Constants.LogLevel.ERROR, TAG, "error in parsing received notification message : " + e.getMessage());
			return;
		}

		if (null != listenerKey){

			publishMessage(listenerKey, notificationData);

			LogManager.log(Constants.LogLevel.INFO, TAG, "broadcast sent with Topic name : " + listenerKey);

		} else { LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName not found for given EventType"); }
	}

	@Override
	public void onNotificationStatusChanged(final NotificationComponent component,final NotificationStatus status) {

		assert ThreadManager.getInstance().isCurrentWorkerThread();

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification Engine status changed to "+status);		

		// A component that stop has dropped reports its close late; its status is not this engine's
		if(component != notificationComponent){
			return;
		}

		// generate ip change event for the session
		if(status == NotificationStatus.CONNECTED){
			String sipAddr = NetworkWatcher.getLocalIpAddress();

			if(currentIP ==null){
				currentIP = sipAddr;
			}

			if (false==currentIP.equals(sipAddr)){
				LogManager.log(Constants.LogLevel.INFO, TAG, "Sending ip change notification "+ currentIP +" -> "+sipAddr);

				currentIP = sipAddr;				

				//publish the network change event to the listeners
				NotificationData notificationData = null;
				JSONObject dummyObj = new JSONObject();
				JSONObject netStatus = new JSONObject();
				try
				{
					netStatus.put("eventType", "activeNetworkChanged");
					dummyObj.put("notificationMessage", netStatus);

					notificationData= new NotificationData(dummyObj);

					publishMessage(TopicMapper.getInstance().getTopicNameForEventType("activeNetworkChanged"), notificationData);
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			} 
		}

		// on failure publish the gone event and stop here
		if(status == NotificationStatus.FAILED){
			JSONObject dummyObj = new JSONObject();
			JSONObject failObj = new JSONObject();
			try {
				failObj.put("eventType", "gone");
				dummyObj.put("notificationMessage", failObj);
				publishMessage(TopicMapper.getInstance().getTopicNameForEventType("gone"), new NotificationData(dummyObj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On FAILED, only "gone" is published. No websocket event is sent and no reconnect is
			// attempted.
			return;
		}
		
		// Dispatch internalWebSocket events
		// Connected / DisConnected event
		JSONObject dummyObj = new JSONObject();
		JSONObject wsAccessObj = new JSONObject();

		try {
			// Every status other than DISCONNECTED that reaches this point is reported as
			// connected.
			String eventType = (status == NotificationStatus.DISCONNECTED)? "webSocketEventDisConnected" :
				"webSocketEventConnected";

			wsAccessObj.put("eventType", eventType);
			dummyObj.put("notificationMessage", wsAccessObj);
			publishMessage(TopicMapper.getInstance().getTopicNameForEventType(eventType), new NotificationData(dummyObj));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reconnects only while started, with a watcher present, the network not NotReachable, and
		// the status DISCONNECTED.
		if(started){
			boolean reachable = null != networkWatcher && networkWatcher.checkReachability()!=NetworkReachability.NotReachable;
			if(reachable){
				if(status == NotificationStatus.DISCONNECTED){					
					notificationComponent.connect();
				}
			}
			else
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Network is not reachable, not reconnecting ws");	
			}
		}else{
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification engine is stopped, not reconnecting ws");
		}			
	}

	@Override
	public void networkStatusChanged(final NetworkReachability reachability) {
		assert ThreadManager.getInstance().isCurrentWorkerThread();
		LogManager.log(Constants.LogLevel.INFO, TAG, "Network status changed to: "+ reachability);		

		// publish the internet connection event
		JSONObject dummyObj = new JSONObject();
		JSONObject internetConnectivityObj = new JSONObject();
		try {
			// Any value other than NotReachable is published as a connection event.
			String eventType = (reachability == NetworkReachability.NotReachable)? "internetDisConnectionEvent" :
				"internetConnectionEvent";

			internetConnectivityObj.put("eventType", eventType);
			dummyObj.put("notificationMessage", internetConnectivityObj);
			publishMessage(TopicMapper.getInstance().getTopicNameForEventType(eventType), new NotificationData(dummyObj));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only Reachable triggers a reconnect, and only while started. Other reachable values
		// publish the event without reconnecting.
		if(started && reachability == NetworkReachability.Reachable){
			notificationComponent.connect();
		} 
	} 
}
