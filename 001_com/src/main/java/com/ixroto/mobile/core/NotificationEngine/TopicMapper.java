package com.ixroto.mobile.core.NotificationEngine;

import java.util.HashMap;

/**
 * Mapping event type from the web socket to Android subscribe topic - static
 * store
 */
public class TopicMapper
{
	/**
	 * Stores event type and topic name key value pair
	 */
    private HashMap<String, String> eventTypeList;
	/**
	 * TopicName Instance
	 */
    private static TopicMapper instance;


    /**
     * Static lists are defined in constructor
     */
    private TopicMapper()
    {
        // A fixed table built once. Several event types share one topic, so receivers tell them
        // apart by the "eventType" value in the data.
        eventTypeList = new HashMap<String, String>();


		addEventTypeToTopicList("call", "spidr_call");
		addEventTypeToTopicList("respondCallUpdate", "spidr_call");
		addEventTypeToTopicList("startCallUpdate", "spidr_call");
		addEventTypeToTopicList("callCancel", "spidr_call");
		addEventTypeToTopicList("callEnd", "spidr_call");
		addEventTypeToTopicList("ringing", "spidr_call");
		addEventTypeToTopicList("sessionComplete", "spidr_call");
		addEventTypeToTopicList("sessionProgress", "spidr_call");
		addEventTypeToTopicList("sessionFail", "spidr_call");
		// Published by NotificationEngine.onConnected after every socket connect.
		addEventTypeToTopicList("activeNetworkChanged", "spidr_call");

		addEventTypeToTopicList("IM", "spidr_im");
		addEventTypeToTopicList("IMResponse", "spidr_im");

		addEventTypeToTopicList("presenceWatcher", "spidr_presence");
		addEventTypeToTopicList("presenceListener", "spidr_presence");

		addEventTypeToTopicList("registerAnonym", "registration");
		addEventTypeToTopicList("unregisterAnonym", "registration");
        addEventTypeToTopicList("enteredBackGround", "application");
        addEventTypeToTopicList("comesForeGround", "application");
        addEventTypeToTopicList("notificationServiceStarted", "application");

		addEventTypeToTopicList("registerFailure", "spidr_call");
		addEventTypeToTopicList("registerSuccess", "spidr_call");
		addEventTypeToTopicList("unregisterFailure", "spidr_call");
		addEventTypeToTopicList("unregisterSuccess", "spidr_call");

		addEventTypeToTopicList("connectorResult", "registration");
		// "webSocketEvent" and "internetConnectionEvent" are published by NotificationEngine and
		// NetworkWatcher. Both reach "registration" subscribers.
		addEventTypeToTopicList("webSocketEvent", "registration");
		addEventTypeToTopicList("internetConnectionEvent", "registration");
		addEventTypeToTopicList("renewalServiceBinder", "registration");
		addEventTypeToTopicList("gone", "registration");
        addEventTypeToTopicList("spidrPushMessage", "spidr_push_notification");
    }

	/**
	 * Returns the singleton instance, creating it on first use
	 *
	 * @return TopicMapper instance
	 */
    public static TopicMapper getInstance()
    {
        // Lazy creation without synchronization. Because the table is fixed, any instance created
        // gives the same answers.
        if (instance == null)
            instance = new TopicMapper();

        return instance;
    }

	/**
	 * Get the Topic Name for the Event
	 *
	 * @param eventType eventType
     * @return String for the TopicName
	 */
	public String getTopicNameForEventType(String eventType)
	{
        // An unknown or null event type returns null, and callers treat null as having no topic.
        return eventTypeList.get(eventType);
    }

	/**
	 * Add New Event Type to Topic List
	 *
	 * @param _eventType event type
     * @param _topicName topicname for the _eventType
	 */
    private void addEventTypeToTopicList(String _eventType, String _topicName)
    {
        // put() overwrites, so a repeated event type keeps the last topic registered for it.
        eventTypeList.put(_eventType, _topicName);
    }
}
