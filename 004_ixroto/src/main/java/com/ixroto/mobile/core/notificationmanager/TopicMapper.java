/*
 * Holds a fixed table from notification eventType strings to topic names, built once in the
 * private constructor and read through a lazily created single instance. NotificationEngine asks
 * it for the topic of each incoming message and passes the result to Publisher.
 */
package com.ixroto.mobile.core.notificationmanager;

import java.util.HashMap;

public class TopicMapper{
	
	/**
	 * Keys match exactly and by case; each event type maps to one topic, and a later put for the
	 * same key would replace the earlier one.
	 */
	private HashMap<String, String>eventTypeList;
	
	private static TopicMapper instance;
	
	public static TopicMapper getInstance()
	{
		if (instance == null )
		{
			instance = new TopicMapper();
		}
		return instance;
	}
	
	private TopicMapper()
	{
		eventTypeList = new HashMap<String, String>();
		
		//Spidr Call EventTypes
		addEventTypeToTopicList("call", "spidr_call");
		addEventTypeToTopicList("respondCallUpdate", "spidr_call");
		addEventTypeToTopicList("startCallUpdate", "spidr_call");
		addEventTypeToTopicList("callCancel", "spidr_call");
		addEventTypeToTopicList("callEnd", "spidr_call");
		addEventTypeToTopicList("ringing", "spidr_call");
		addEventTypeToTopicList("sessionComplete", "spidr_call");
		addEventTypeToTopicList("sessionProgress", "spidr_call");
		addEventTypeToTopicList("sessionFail", "spidr_call");
		
		//Spidr IM Event types
		addEventTypeToTopicList("IM", "spidr_im");
		addEventTypeToTopicList("IMResponse", "spidr_im");
		
		//Spidr Presence event types
		addEventTypeToTopicList("presenceWatcher", "spidr_presence");
		
		//Anonymous Registration Event types
		addEventTypeToTopicList("registerAnonym", "anonymous_registeration");
		addEventTypeToTopicList("unregisterAnonym", "anonymous_registeration");
		
		//Application Object events
		addEventTypeToTopicList("enteredBackGround", "application");
		addEventTypeToTopicList("comesForeGround", "application");
		addEventTypeToTopicList("notificationServiceStarted", "application");
		
		//Anonymous Registration notifications
		addEventTypeToTopicList("registerAnonymousFailure", "spidr_call");
		addEventTypeToTopicList("registerAnonymousSuccess", "spidr_call");
		addEventTypeToTopicList("unregisterAnonymousFailure", "spidr_call");
		addEventTypeToTopicList("unregisterAnonymousSuccess", "spidr_call");
		
	}
	
	/**
	 * Returns null for any event type not in the table, for example "callStart";
	 * NotificationEngine reports that as an error.
	 */
	public String getTopicNameForEventType(String eventtype) {
		return eventTypeList.get(eventtype);
	}

	private void addEventTypeToTopicList(String eventTypePram,
			String topicNamePram) {
		eventTypeList.put(eventTypePram, topicNamePram);
	}
}
