/*
 * Fixed lookup from a notification's eventType string to the topic name that receivers subscribe
 * under, built once by the lazily created singleton. Many event types share one topic, so a
 * receiver of that topic gets all of them and must tell them apart by eventType itself. Unknown
 * types return null, which NotificationEngine logs instead of publishing.
 */
package com.ixroto.mobile.core.NotificationEngine;

import java.util.HashMap;

public class TopicMapper {
    
    private HashMap<String, String> eventTypeList;

    private static TopicMapper instance;
    
    private TopicMapper() {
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


        addEventTypeToTopicList("IM", "spidr_im");
        addEventTypeToTopicList("IMResponse", "spidr_im");

        addEventTypeToTopicList("presenceWatcher", "spidr_presence");
        addEventTypeToTopicList("presenceListener", "spidr_presence");
        
        addEventTypeToTopicList("registerAnonym", "registeration");
        addEventTypeToTopicList("unregisterAnonym", "registeration");
        addEventTypeToTopicList("enteredBackGround", "application");
        addEventTypeToTopicList("comesForeGround", "application");
        addEventTypeToTopicList("notificationServiceStarted", "application");
        addEventTypeToTopicList("registerFailure", "spidr_call");
        addEventTypeToTopicList("registerSuccess", "spidr_call");
        addEventTypeToTopicList("unregisterFailure", "spidr_call");
        addEventTypeToTopicList("unregisterSuccess", "spidr_call");
        
        addEventTypeToTopicList("connectorResult", "registeration");
        
        // This is the eventType of the connection messages that NotificationEngine builds itself,
        // so those go to "registeration" receivers.
        addEventTypeToTopicList("webSocketEvent", "registeration");
        addEventTypeToTopicList("webSocketEvent", "registeration");
        addEventTypeToTopicList("renewalServiceBinder", "registeration");
        
        
        // Matches the topic that NotificationEngine's push receiver subscribes to on connect.
        addEventTypeToTopicList("spidrPushMessage", "spidr_push_notification");
       
    }

    public static TopicMapper getInstance() {

        if (instance == null)
            instance = new TopicMapper();

        return instance;
    }

    public String getTopicNameForEventType(String eventType) {

        return eventTypeList.get(eventType);
    }

    private void addEventTypeToTopicList(String eventType, String topicName) {

        // HashMap.put replaces any earlier topic for the same event type, so the last call for a
        // type wins.
        eventTypeList.put(eventType, topicName);
    }
}
