/*
 * Maps notification event type strings to the topic names they are published under;
 * AnonymousRegistrationReceiver uses it when publishing registration outcomes. The table is filled
 * once in the private constructor of a lazily created singleton and only read afterwards.
 */
package com.ixroto.mobile;

import java.util.HashMap;

public class TopicMapper {

	private static TopicMapper instance;
	
	/**
	 * Keys are event types and values are topic names, matched exactly and case-sensitively.
	 */
	private HashMap<String, String> eventTypeList;
	
	private TopicMapper()
	{
		this.eventTypeList = new HashMap<String, String>();
		
		addEventTypeToTopicList("call", "spidr_call");
		addEventTypeToTopicList("respondCallUpdate", "spidr_call");
		addEventTypeToTopicList("startCallUpdate", "spidr_call");
		addEventTypeToTopicList("callCancel", "spidr_call");
		addEventTypeToTopicList("callEnd", "spidr_call");
		addEventTypeToTopicList("ringing", "spidr_call");
		addEventTypeToTopicList("sessionComplete", "spidr_call");
		addEventTypeToTopicList("sessionProgress", "spidr_call");
		addEventTypeToTopicList("sessionFail", "spidr_call");
		addEventTypeToTopicList("activeNetworkChanged", "spidr_call");
		addEventTypeToTopicList("endAllCalls", "spidr_call");
		addEventTypeToTopicList("IceCandidate", "spidr_call");
		
		
		addEventTypeToTopicList("IM", "spidr_im");
		addEventTypeToTopicList("IMResponse", "spidr_im");
		
		//Presence
		
		addEventTypeToTopicList("presenceWatcher", "spidr_presence");
		addEventTypeToTopicList("presenceListener", "spidr_presence");
		
		
		
		//Registration
		addEventTypeToTopicList("registerAnonym", "registration");
		addEventTypeToTopicList("unregisterAnonym", "registration");
		
		//Application state
		addEventTypeToTopicList("enteredBackGround", "application");
		addEventTypeToTopicList("comesForeGround", "application");
		addEventTypeToTopicList("notificationServiceStarted", "application");
		// Outcomes of anonymous registration go to the call topic, not to registration, where the
		// anonymous requests themselves are mapped.
		addEventTypeToTopicList("registerFailure", "spidr_call");
		addEventTypeToTopicList("registerSuccess", "spidr_call");
		addEventTypeToTopicList("unregisterFailure", "spidr_call");
		addEventTypeToTopicList("unregisterSuccess", "spidr_call");
		
		addEventTypeToTopicList("connectorResult", "registration");
		addEventTypeToTopicList("webSocketEventConnected", "registration");
		addEventTypeToTopicList("webSocketEventDisConnected", "registration");
		addEventTypeToTopicList("webSocketEventPing", "registration");
		addEventTypeToTopicList("internetConnectionEvent", "registration");
		addEventTypeToTopicList("internetDisConnectionEvent", "registration");
		addEventTypeToTopicList("renewalServiceBinder", "registration");
		addEventTypeToTopicList("gone", "registration");
		addEventTypeToTopicList("internalError", "registration");
		
		//Push notification
		addEventTypeToTopicList("spidrPushMessage", "spidr_push_notification");
	}
	
	/**
	 * Builds the table on the first call and returns the same instance afterwards.
	 */
	public static TopicMapper getInstance()
	{
		if(instance == null){
			instance = new TopicMapper(); 
		}
		return instance;
	}
	
	/**
	 * Returns null for an event type with no entry, such as an unknown or misspelled name.
	 */
	public String getTopicNameForEventType(String eventType)
	{
		return eventTypeList.get(eventType);
	}
	
	
	
	/**
	 * HashMap.put overwrites, so adding an event type twice keeps the last topic.
	 */
	private void addEventTypeToTopicList(String event, String topic)
	{
		eventTypeList.put(event, topic);
	}
	
}
