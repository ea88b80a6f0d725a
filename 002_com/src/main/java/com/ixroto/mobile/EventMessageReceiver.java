/*
 * Republishes an incoming notification through the engine. It reads the data's eventType string,
 * maps it to a topic name, and publishes the same data under that topic.
 */
package com.ixroto.mobile;

final class EventMessageReceiver extends MessageReceiver
{
    EventMessageReceiver(String serviceTopic, Object object)
    {
        super(serviceTopic, object);
    }

	@Override
    public void handleNotification(NotificationData data)
    {
        NotificationEngine engine = (NotificationEngine) service;

        String eventType = data.getDataString("eventType");
        engine.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(eventType), data);
    }
}
